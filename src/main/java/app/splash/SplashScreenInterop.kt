/*
 * The Compose members SplashScreenKt.java needs that Java cannot call: they take or build inline
 * value classes (Updater, Color, Dp, IntOffset/IntSize), so their JVM names are mangled.
 */
package app.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

/** Updater.set: applies [block] to the node when inserting or when [value] changed. */
fun <T, V> set(composer: Composer, value: V, block: T.(V) -> Unit) = Updater<T>(composer).set(value, block)

/** Modifier.background with the packed colour from colorResource and the default rectangle shape. */
fun background(modifier: Modifier, color: Long): Modifier = modifier.background(Color(color.toULong()))

fun width(modifier: Modifier, dp: Float): Modifier = modifier.width(dp.dp)

fun height(modifier: Modifier, dp: Float): Modifier = modifier.height(dp.dp)

/** BitmapPainter over the whole image (its default source offset and size). */
fun bitmapPainter(image: ImageBitmap): Painter = BitmapPainter(image)
