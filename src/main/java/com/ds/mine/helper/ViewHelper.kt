/*
 * Stateless helpers shared by views, for loading a drawable resource into an ImageView with Glide,
 * formatting a date for display, and reading a TextView's text without leading or trailing
 * whitespace.
 */
package com.ds.mine.helper

import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ViewHelper {

    fun loadImage(imageView: ImageView, @DrawableRes resId: Int) {
        Glide.with(imageView)
            .load(resId)
            .into(imageView)
    }

    /**
     * A new formatter is built on every call and uses the device locale, so month abbreviations
     * follow the device language.
     */
    fun getDateString(date: Date): String {
        return SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date)
    }

    fun getTrimString(textView: TextView): String {
        return textView.text.trim().toString()
    }

}
