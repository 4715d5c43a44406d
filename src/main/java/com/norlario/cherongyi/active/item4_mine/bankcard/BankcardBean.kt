/*
 * Holds one bank-card list row. The no-argument constructor makes the type-1 "add card" entry, and
 * the Json constructor makes a type-0 card row.
 */
package com.norlario.cherongyi.active.item4_mine.bankcard

import com.fennetra.json.Json

/**银行卡实体类
 */
class BankcardBean {
    //  0 银行卡 1 添加银行卡
    val type: Int
    val id: String
    val name: String
    val number: String

    constructor() {
        type = 1
        id = ""
        name = ""
        this.number = ""
    }

    /**
     * Ignores json and fills in fixed values.
     */
    constructor(json: Json) {
        type = 0
        id = "123"
        name = "招商银行"
        val str = "22365896523"
        // Keeps only the last four digits. For example, "22365896523" has length 11, so
        // substring(7, 11) gives "6523".
        number = str.substring(str.length - 4, str.length)
    }

}
