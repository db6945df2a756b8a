/*
 * Checked exception carrying only a message, with a fixed serialVersionUID for serialization.
 */
package com.garnetia.pinyin4j;

public class BadHanyuPinyinOutputFormatCombination extends Exception
{
    
    public BadHanyuPinyinOutputFormatCombination(String message)
    {
        super(message);
    }
    
    private static final long serialVersionUID = -8500822088036526862L;
    
}
