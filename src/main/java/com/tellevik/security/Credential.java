/*
 * Common marker type for every credential class; extending Serializable lets them all be
 * serialized.
 */
package com.tellevik.security;

import java.io.Serializable;

public interface Credential extends Serializable {
}
