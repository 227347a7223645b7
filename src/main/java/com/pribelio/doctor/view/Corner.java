/*
 * Marker annotation with no members and no declared retention or target.
 */
package com.pribelio.doctor.view;

public @interface Corner {
}
