package com.sunrise.reader;

public class ReaderManagerService {
    public static void stopServer() { }
}
