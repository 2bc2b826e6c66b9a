package app.validation

public object TextPatterns {
    /**
     * Whole-string match of 1 to 150 characters, none a line terminator.
     */
    public val LENGTH_PATTERN: Regex = Regex(".{1,150}")
}
