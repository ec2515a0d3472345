/* Stand-in for FMOD Studio's native library (libfmodstudio): nothing here is called; it only has to load. */
