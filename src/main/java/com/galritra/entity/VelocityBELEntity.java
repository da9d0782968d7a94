package com.galritra.entity;

/**
 * Base of entities shown by the velocity adapters; T is the entity type itself.
 */
public class VelocityBELEntity<T> {
}
