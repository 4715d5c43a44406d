/*
 * Exposes the user's profile and settings as properties stored through SharedManager, with one key
 * per property. Each read and write goes straight to storage, so values persist and nothing is
 * cached in this object.
 */
package com.norlario.cherongyi.model

import com.norlario.cherongyi.entity.SharedManager

object UserModel {
    var userId: String
        get() = SharedManager.getString("userId")
        set(value) {
            SharedManager.putString("userId", value)
        }

    var phone: String
        get() = SharedManager.getString("phone")
        set(value) {
            SharedManager.putString("phone", value)
        }

    var token: String
        get() = SharedManager.getString("token")
        set(value) {
            SharedManager.putString("token", value)
        }
    var status: Int
        get() = SharedManager.getInt("status")
        set(value) {
            SharedManager.putInt("status", value)
        }
    var city: String
        get() {
            // Reading sp directly supplies a default when no city has been saved, unlike the other
            // getters that go through SharedManager helpers.
            return SharedManager.sp.getString("city", "北京")
        }
        set(value) {
            SharedManager.putString("city", value)
        }
    var cityId: Int
        get() {
            // As with city, this default applies only until a value is written.
            return SharedManager.sp.getInt("cityId", 52)
        }
        set(value) {
            SharedManager.putInt("cityId", value)
        }
    var name: String
        get() = SharedManager.getString("name")
        set(value) {
            SharedManager.putString("name", value)
        }

    var role: String
        get() = SharedManager.getString("role")
        set(value) {
            SharedManager.putString("role", value)
        }
    /**
     * This is true only when the stored role equals this exact literal; any other stored text
     * gives false.
     */
    val isMainRole: Boolean
        get() = SharedManager.getString("role") == "主账号"

    var company: String
        get() = SharedManager.getString("company")
        set(value) {
            SharedManager.putString("company", value)
        }
    var customPhone: String
        get() = SharedManager.getString("customPhone")
        set(value) {
            SharedManager.putString("customPhone", value)
        }
}
