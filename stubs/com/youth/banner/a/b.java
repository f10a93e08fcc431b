package com.youth.banner.a;

/** Stand-in for the banner library's slide-click listener (not the library's code). */
public interface b {

    /** The slide at position (0-based, in the order of the image list) was tapped. */
    void a(int position);
}
