/*
 * Wraps a Kotlin lambda as the view's click listener, replacing any earlier listener.
 */
package utils

import android.view.View

fun View.setOnClick(action: (View) -> Unit) = setOnClickListener { action(it) }
