package valuedump

/** Logs a label followed by its numeric value: the message dumps' one logger. */
typealias DumpValueFormatter = stringdump.StringDumper
