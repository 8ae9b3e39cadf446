/*
 * Placeholder subclass that gives RouterHelper's behaviour a concrete type to instantiate.
 */
package com.dalvivik.yamovi;

import com.dalvivik.yamovi.helpers.RouterHelper;

public class DefaultRouterHelper extends RouterHelper {
}
