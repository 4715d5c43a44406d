package com.norlario.cherongyi.active.item4_mine.cardealer

import com.norlario.cherongyi.active.pub.selectcar.CarBrandAdapter
import java.util.ArrayList

/**车商列表适配器：车商行与字母标题行
 */
class CarDealerAdapter(list: ArrayList<*>?) : CarBrandAdapter(list)
