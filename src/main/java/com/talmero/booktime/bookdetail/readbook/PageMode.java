/*
 * Page-turn modes; stored settings select them by position, so order matters.
 */
package com.talmero.booktime.bookdetail.readbook;

public enum PageMode {
    SIMULATION, COVER, SLIDE, NONE, SCROLL
}
