/*
 * A car dealer list entry that passes either a Json item or a heading letter straight to the
 * CarBrandBean constructors.
 */
package com.norlario.cherongyi.active.item4_mine.cardealer

import com.norlario.cherongyi.active.pub.selectcar.CarBrandBean
import com.fennetra.json.Json

/**车商列表项：car/carBrands 的一项，或一个字母标题（char 为其首字母）
 */
class CarDealerBean : CarBrandBean {
    constructor(json: Json?) : super(json)

    constructor(letter: String) : super(letter)
}
