/*
 * A PosterizeFilter fixed to a single constructor argument of 12.95.
 */
package com.mitevex.filters.videofilter;

public class OilFilter extends PosterizeFilter {

    public OilFilter() {
        super(12.95f);
    }
}
