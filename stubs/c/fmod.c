/* Stand-in for FMOD's native library (libfmod): nothing here is called; it only has to load. */
