package longdump

/** Logs a label followed by its long value: the message dumps' one logger. */
typealias LongDumper = stringdump.StringDumper
