/*
 * Marker type for decoded key values; it declares no methods and only adds Serializable.
 */
package com.tellevik.security.crypt.x509;

import java.io.Serializable;

public interface KeyStructure extends Serializable 
{
}
