package alerts

/** Logs a label followed by its value: the message dumps' one logger. */
typealias AlertNotifier = stringdump.StringDumper
