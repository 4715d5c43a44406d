package com.norlario.cherongyi

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore

/** The device's media store as a legacy app (targetSdk 28) sees it: an insert keeps its _data path; a row is found by id or by that path. */
class LegacyMediaStore : ContentProvider() {
    val paths = ArrayList<String>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        paths.add(values!!.getAsString(MediaStore.Images.Media.DATA))
        return ContentUris.withAppendedId(uri, paths.size.toLong())
    }
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
        if (args != null) MatrixCursor(arrayOf(MediaStore.Images.Media._ID)).apply { if (args[0] in paths) addRow(arrayOf(paths.indexOf(args[0]) + 1)) }
        else MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(paths[ContentUris.parseId(uri).toInt() - 1])) }
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}
