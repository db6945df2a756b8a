/*
 * Opens a class-path resource, resolved relative to this class's package, as a buffered stream.
 */
package com.garnetia.pinyin4j;

import java.io.BufferedInputStream;

class ResourceHelper
{
    
    static BufferedInputStream getResourceInputStream(String resourceName)
    {
        return new BufferedInputStream(ResourceHelper.class.getResourceAsStream(resourceName));
    }
    
}
