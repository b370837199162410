package uz.gamepos.agent

import androidx.compose.ui.window.application

fun main() = application(content = `lambda-1`)
