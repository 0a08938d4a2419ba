/*
 * Holds a normalized bounding rectangle and paired start and end point lists for measuring across
 * a line-shaped region. addlengthxy grows mptarrays and mptarraye together, one pair per accepted
 * call. hairslope works on the second pair, mptarrays2 and mptarraye2, and needs mptarraye2 to
 * hold at least as many points as mptarrays2.
 */
package com.lib.image;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Vector;

public class MeasureLength {
    public Vector<Point> mptarrays;
    public Vector<Point> mptarraye;
    public Vector<Point> mptarrays2;
    public Vector<Point> mptarraye2;

    public Rect mrect;
    public boolean mbVertical;

    public MeasureLength(Point sp, Point ep)
    {
        mbVertical = false;

        mptarrays = new Vector<Point>();
        mptarraye = new Vector<Point>();
        mptarrays2 = new Vector<Point>();
        mptarraye2 = new Vector<Point>();


        mrect = new Rect(0,0,0,0);

        // Orders the corners so left <= right and top <= bottom whichever way sp and ep were
        // given.
        if (sp.x<ep.x)
        { mrect.left = sp.x; mrect.right = ep.x; }
        else
        { mrect.left = ep.x; mrect.right = sp.x; }
        if (sp.y<ep.y)
        { mrect.top = sp.y; mrect.bottom = ep.y; }
        else
        { mrect.top = ep.y;  mrect.bottom = sp.y; }

    }

    /**
     * Takes one direction from the first-to-last displacement averaged over both lists, then
     * replaces each mptarraye2[i] with the foot of the perpendicular from mptarrays2[i] onto the
     * line of that slope through mptarraye2[0]; slope 1 through (0,0) maps start (0,4) to (2,2). A
     * zero x or y displacement leaves the lists unchanged.
     */
    public void hairslope()
    {
        Point pt;
        int i;
        if (mptarrays2.size()>=2)
        {
            double a, b, c, d, deltax, deltay;
            double temp1 = (double)(mptarrays2.get(mptarrays2.size()-1).x - mptarrays2.get(0).x);
            double temp2 = (double)(mptarraye2.get(mptarraye2.size()-1).x - mptarraye2.get(0).x);
            deltax = (temp1 + temp2) / 2;
            temp1 = (double)(mptarrays2.get(mptarrays2.size()-1).y - mptarrays2.get(0).y);
            temp2 = (double)(mptarraye2.get(mptarraye2.size()-1).y - mptarraye2.get(0).y);
            deltay = (temp1 + temp2) / 2;
            if(deltax!=0 && deltay!=0)
            {
                a = deltay / deltax;
                c = -1.0 / a;
                b = mptarraye2.get(0).y - mptarraye2.get(0).x * a;
                for (i = 0;i < mptarrays2.size();i++)
                {
                    d = mptarrays2.get(i).y - mptarrays2.get(i).x * c;
                    pt = new Point(0,0);
                    pt.x = (int)((d - b)/(a - c));
                    pt.y = (int)((d - b)*a/(a - c) + b);
                    mptarraye2.set(i, pt);
                }
            }
        }
    }

    /**
     * Accepts the pair only when each end lies within 10 pixels in x and y of the previous pair's
     * matching end, and the pair spans at least 10 pixels in x when vertical or in y otherwise;
     * vertical (5,20) to (12,20) is refused.
     */
    public boolean addlengthxy(Point ts, Point te,boolean vertical)
    {
        Point pt,pte;
        int cnt;
        int diffx,diffy,diffxe,diffye;
        int maxdif = 10;
        int minwidth = 10;
        int widthx,widthy;

        cnt = mptarrays.size();
        if (cnt>0)
        {
            pt = (Point)mptarrays.get(cnt-1);
            pte = (Point)mptarraye.get(cnt-1);
            diffx = Math.abs(pt.x-ts.x);
            diffy = Math.abs(pt.y-ts.y);
            diffxe = Math.abs(pte.x-te.x);
            diffye = Math.abs(pte.y-te.y);
            if (vertical)
            {
                if (diffx>maxdif || diffy>maxdif || diffxe>maxdif || diffye>maxdif) return false;
            }
            else
            {
                if (diffx>maxdif || diffy>maxdif || diffxe>maxdif || diffye>maxdif) return false;
            }
        }
        if (vertical)
        {
            widthx = Math.abs(te.x-ts.x);
            if (minwidth>widthx) return false;
        }
        else
        {
            widthy = Math.abs(te.y-ts.y);
            if (minwidth>widthy) return false;
        }
        mptarrays.addElement(ts);
        mptarraye.addElement(te);
        return true;
    }
}
