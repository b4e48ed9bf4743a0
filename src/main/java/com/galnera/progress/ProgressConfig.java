package com.galnera.progress;

/**
 * Holder for extra dialog settings; the builder keeps one but sets nothing in it yet.
 */
class ProgressConfig {
}
