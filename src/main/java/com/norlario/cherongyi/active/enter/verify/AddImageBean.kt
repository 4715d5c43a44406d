/*
 * Holds the state of one cell in an image grid, and each constructor sets up a different role: an
 * add placeholder, a read-only image or an image with its string data. AddImageLargeAdapter reads
 * the flags to decide what the cell shows.
 */
package com.norlario.cherongyi.active.enter.verify

class AddImageBean {
    var imageUrl: String? = null
        /**
         * Outside the constructors, the URL changes only through setImage, which replaces it
         * together with imageString.
         */
        private set
    var imageString: String? = null


    var isNoClick: Boolean = false
    var isNoDelete = false
    var isAdd = false
    var isProgress: Boolean = false

    constructor(adding: Boolean) {
        isAdd = adding
    }

    constructor(imageUrl: String) {
        this.imageUrl = imageUrl
        // An image made from a URL alone is marked not clickable, so the adapter shows no delete
        // button for it.
        isNoClick = true
    }

    constructor(imageUrl: String, imageString: String) {
        this.imageUrl = imageUrl
        this.imageString = imageString
    }

    constructor(imageUrl: String, imageString: String, isNoDelete: Boolean) {
        this.isNoDelete = isNoDelete
        this.imageUrl = imageUrl
        this.imageString = imageString
    }

    fun setImage(imageUrl: String, imageString: String) {
        this.imageUrl = imageUrl
        this.imageString = imageString
    }
}
