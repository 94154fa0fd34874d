// Replacement for the obfuscated View extension l1.c: sets a click listener that runs the block.
package l1

import android.view.View

fun View.c(block: (View) -> Unit) = setOnClickListener { block(it) }
