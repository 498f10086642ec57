/*
 * Empty class with no fields or methods, so it adds no state or behavior.
 */
package net.evretro.pandapaint.model.socket;

public class BaseModel {
}
