package com.mitevex.filters;

import com.mitevex.filters.videofilter.IFilter;
import com.mitevex.filters.videofilter.NormalizeFilter;
import com.mitevex.filters.videofilter.OilFilter;
import com.mitevex.filters.videofilter.PopArtFilter;
import com.mitevex.filters.videofilter.SierraFilter;
import com.mitevex.filters.videofilter.UVFilter;
import com.mitevex.filters.videofilter.ValenciaFilter;
import com.mitevex.filters.videofilter.WaldenFilter;
import com.mitevex.filters.videofilter.WarmFilter;

public class FilterController {

    /**
     * A new instance of every filter on each call.
     */
    public static IFilter[] getFilters() {
        return new IFilter[]{
                new NormalizeFilter(),
                new OilFilter(),
                new PopArtFilter(),
                new SierraFilter(),
                new UVFilter(),
                new ValenciaFilter(),
                new WaldenFilter(),
                new WarmFilter()
        };
    }

    /**
     * Two nulls are the same, a null and a filter are not. Filters are the same when they are of
     * one class and give the same ffmpeg filter, so their settings match too.
     */
    public static boolean areFiltersSame(IFilter first, IFilter second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.getClass().equals(second.getClass())
                && first.getFFmpegFilter().equals(second.getFFmpegFilter());
    }
}
