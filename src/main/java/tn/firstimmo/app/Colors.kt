package tn.firstimmo.app

import androidx.compose.ui.graphics.Color

// The app's palette. Ink, Teal and BluePrimary carry white text; Gold carries Ink text.
val Ink = Color(0xFF14213D)
val Ink50 = Color(0xFF5A6478)
val Teal = Color(0xFF0B7A6D)
val Gold = Color(0xFFE8B54A)
val SoftBorder = Color(0xFFF1F4F0)
val BluePrimary = Color(0xFF0A5AA8)
val BodyText = Color(0xFF3A4150)
val MutedText = Color(0xFF8A93A3)
