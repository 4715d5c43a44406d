/*
 * Holds one scheme as a serializable triple, so it can be passed as an Intent extra.
 */
package com.norlario.cherongyi.active.item1_home.present.info

import java.io.Serializable

class SchemeBean

(val downpay: String, val monthly: String, val period: String) : Serializable
