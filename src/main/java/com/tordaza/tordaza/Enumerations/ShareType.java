/*
 * There are three kinds of share: link, image or video.
 */
package com.tordaza.tordaza.Enumerations;

public enum ShareType {
    Link,
    Image,
    Video
}
