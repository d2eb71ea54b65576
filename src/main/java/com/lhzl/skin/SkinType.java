/*
 * Skins are saved by constant name, so the names must stay unchanged.
 */
package com.lhzl.skin;

public enum SkinType {
    SKIN_LIST_LIGHT, SKIN_LIST_DARK
}
