package com.sunrise.reader;

/**
 * Stand-in for the reader SDK's configuration object. The audio-jack reader only keeps it and
 * compares it with equals (the same object is an equal config).
 */
public class ReaderConfig {
}
