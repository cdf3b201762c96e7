/*
 * Annotation type that only carries two integer constants identifying map sources.
 */
package com.zaltator.app.features.agps.data;

public @interface AGpsMapSource
{
    int GOOGLE_MAP = 1;
    int GAODE_MAP = 2;
}
