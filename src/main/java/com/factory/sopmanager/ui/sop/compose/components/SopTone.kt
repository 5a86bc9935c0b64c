/*
 * Lists the six named tones that components can choose between.
 */
package com.factory.sopmanager.ui.sop.compose.components

enum class SopTone {
    Neutral, Primary, Success, Warning, Error, Info
}
