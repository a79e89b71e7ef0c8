package com.tellevik.net;

/**
 * Declares an empty public class with no declared fields or methods.
 */
public class MacFinder {

}
