/*
 * Map marker model: a position, copied from a track point or given directly, plus a title, content
 * text and icon resource id that are set afterwards.
 */
package com.zaltator.app.features.agps.data;

public class AGpsAnnotation
{
    public double latitude;
    public double longitude;

    private CharSequence mTitle;
    private CharSequence mContent;
    /**
     * Stays 0 until setAnnotationIconRes is called.
     */
    private int mAnnotationIconRes;

    /**
     * Copies only the coordinates, so later changes to the track point do not move the annotation.
     */
    public AGpsAnnotation(AgpsTrackPoint trackPoint)
    {
        this(trackPoint.latitude, trackPoint.longitude);
    }

    public AGpsAnnotation(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public CharSequence getTitle()
    {
        return mTitle;
    }

    public void setTitle(CharSequence title)
    {
        mTitle = title;
    }

    public CharSequence getContent()
    {
        return mContent;
    }

    public void setContent(CharSequence content)
    {
        mContent = content;
    }

    public int getAnnotationIconRes()
    {
        return mAnnotationIconRes;
    }

    public void setAnnotationIconRes(int annotationIconRes)
    {
        mAnnotationIconRes = annotationIconRes;
    }
}
