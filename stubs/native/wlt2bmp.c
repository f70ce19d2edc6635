/* Stand-in for the ID photo decoder's native library (libwlt2bmp), which BtReaderClient loads.
 * The stand-in decoder is com.lzw.qlhs.Wlt2bmp itself, so this library only has to load. */
