package com.sunrise.reader;

public class ReaderConfig {
}
