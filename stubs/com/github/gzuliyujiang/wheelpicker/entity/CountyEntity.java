// Stand-in for AndroidPicker (com.github.gzuliyujiang.wheelpicker), written from the app's callers only.
package com.github.gzuliyujiang.wheelpicker.entity;

/** A county / district. */
public class CountyEntity extends AddressEntity {
}
