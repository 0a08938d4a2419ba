/*
 * Labels 8-connected regions of zero-valued pixels in a gray image, groups each region's pixels
 * into a Blob, and then filters those blobs by size, shape, gray level or blackness.
 * MakeLabelImage fills mlabelimage with labels 1 to mactiveBlobCount and calls MakeBlobs, which
 * appends one Blob per label to marrCBlob. The filter methods then read that list and paint chosen
 * blobs as 255 into a caller's gray buffer. mactiveBlackCount and mactiveBlobCount are shared
 * counters that each pass resets and refills, and the macitve flags cleared by FilterBlobs stay
 * cleared until ActivateBlobs sets them again.
 */
package com.lib.image;

import android.graphics.Point;

import java.util.Vector;

public class LabelImage {
    public int mwidth;
    public int mheight;
    public int mactiveBlackCount;
    public int mactiveBlobCount;
    /**
     * Element i holds the pixels labelled i+1; MakeBlobs only appends, and ResetLabelBlobs is what
     * empties the list.
     */
    public Vector<Blob> marrCBlob;

    /**
     * Row-major label per pixel at index y*mwidth+x, with 0 meaning background.
     */
    public short[] mlabelimage;

    int m_nActiveGraySum;

    public LabelImage(int width, int height)
    {	mwidth = width;
        mheight = height;
        mactiveBlackCount = 0;
        mactiveBlobCount = 0;

        marrCBlob = new Vector<Blob>();
        mlabelimage = new short[width*height];
    }

    public void ResetLabelBlobs() {
        marrCBlob.removeAllElements();
        mactiveBlackCount = 0;
        mactiveBlobCount = 0;	}

    /**
     * Turns every blob back on, undoing the gray-average deactivation in FilterBlobs, and counts
     * them all as active.
     */
    public void ActivateBlobs()
    {	mactiveBlobCount = marrCBlob.size();
        for (int i=0;i<mactiveBlobCount;i++) marrCBlob.get(i).macitve = true; }

    /**
     * Two passes: a raster scan gives provisional labels and records equivalences in pnTable, then
     * labels are merged and renumbered 1, 2, 3 in order of first appearance. orggrayimg only
     * supplies the gray values stored in the blobs.
     */
    public void MakeLabelImage(Image grayimg, boolean bResultLabelImage, Image orggrayimg)
    {
        int x, y;

        short nn, nt;

        short []pGray = grayimg.mpGray;
        int nSize = mwidth*mheight;
        mactiveBlackCount = 0;

        // Union-find parent table indexed by provisional label; a parent is always smaller than
        // its child, which the merge loop below relies on.
        short []pnTable	= new short[nSize/2+1];

        short []pnTable2 = new short[nSize/2+1];

        short nLabel = 1;

        int[] n8Connect	= new int[9];
        short[] n8Label = new short[9];

        for (int i=1;i<nSize/2;i++) pnTable[i] = (short)i;

        // The one-pixel border is never scanned, so the neighbor offsets stay inside the buffer;
        // border pixels get labels only through the neighbor writes below.
        for (y=1;y<mheight-1;y++) {
            for (x=1;x<mwidth-1;x++)
            {
                if (pGray[y*mwidth+x] == 0) {
                    mactiveBlackCount++;
                    n8Connect[0] = (y-1)*mwidth+(x-1);
                    n8Connect[1] = (y-1)*mwidth+(x);
                    n8Connect[2] = (y-1)*mwidth+(x+1);
                    n8Connect[3] = (y)*mwidth+(x-1);
                    n8Connect[4] = (y)*mwidth+(x+1);
                    n8Connect[5] = (y+1)*mwidth+(x-1);
                    n8Connect[6] = (y+1)*mwidth+(x);
                    n8Connect[7] = (y+1)*mwidth+(x+1);

                    for (int i=0;i<8;i++){
                        n8Label[i] = mlabelimage[n8Connect[i]];
                    }

                    //Finding the Best Connectivity
                    nt = nLabel;
                    n8Label[8] = nLabel;

                    // nt becomes the smallest nonzero neighbor label, or the fresh nLabel when no
                    // neighbor is labelled; neighbors labelled 5 and 3 give 3.
                    for (int k=0;k<9;k++){
                        if (nt>n8Label[k] && n8Label[k]!=0)
                            nt = n8Label[k];
                    }

                    mlabelimage[y*mwidth+x] = nt;
                    if (nt==nLabel) nLabel++;

                    for (int i=0;i<8;i++){
                        // Each zero-valued neighbor is stamped with nt before its own visit, and
                        // its old label, if different, is joined into nt's set.
                        if (pGray[n8Connect[i]] == 0){
                            mlabelimage[n8Connect[i]] = nt;
                            if (n8Label[i]!=nt && n8Label[i]!=0) {
                                // Joins the two labels' representatives, so an equivalence
                                // recorded earlier is kept.
                                short nr1 = n8Label[i], nr2 = nt;
                                while (pnTable[nr1] != nr1) nr1 = pnTable[nr1];
                                while (pnTable[nr2] != nr2) nr2 = pnTable[nr2];
                                pnTable[Math.max(nr1, nr2)] = (short)Math.min(nr1, nr2);
                            }
                        }
                    }
                }
            }
        }

        //Update the connectivity table, and remove Redundant labels from the image
        for (nn=nLabel;nn>1;nn--) {
            // Descending order lets chains collapse: each label is rewritten to its smaller
            // parent, which a later iteration handles, so 7→4→2 turns pixels of 7 into 4 and then
            // into 2.
            if (pnTable[nn] != nn) {
                for (y=0;y<mheight;y++) {
                    for (x=0;x<mwidth;x++)
                    {
                        if (mlabelimage[y*mwidth+x] == nn) mlabelimage[y*mwidth+x] = pnTable[nn];
                    }
                }
            }
        }

        //Align the label assignment
        int n;
        boolean bTable = false;

        // Collects the surviving labels in raster order of first appearance, with n ending one
        // past their count; labels met as 4, 2, 9 give pnTable2 = {_, 4, 2, 9} and n = 4.
        for (n=1,y=0;y<mheight;y++) {
            for (x=0;x<mwidth;x++) {
                if(mlabelimage[y*mwidth+x] != 0){
                    for (int k=1;k<n;k++) if(pnTable2[k] == mlabelimage[y*mwidth+x]) bTable = true;
                    if (bTable) bTable = false;
                    else { pnTable2[n] = mlabelimage[y*mwidth+x]; n++; }
                }
            }
        }
        // Compares against the labels before compaction, so a pixel already renamed to p is not
        // renamed again by a later p.
        short[] pnLabelOld = mlabelimage.clone();
        for (int p=1;p<n;p++) {
            for (y=0;y<mheight;y++) {
                for (x=0;x<mwidth;x++) {
                    if (pnLabelOld[y*mwidth+x] == pnTable2[p]) mlabelimage[y*mwidth+x] = (short)p;
                }
            }
        }

        //at least one blob, even when none exist in the image
        mactiveBlobCount = 1;

        // Labels are now consecutive from 1, so the largest one is the blob count.
        for (y=0;y<mheight;y++) {
            for (x=0;x<mwidth;x++)
            {
                if (mlabelimage[y*mwidth+x] > mactiveBlobCount) mactiveBlobCount = mlabelimage[y*mwidth+x];
            }
        }

        MakeBlobs(orggrayimg);

        if (bResultLabelImage)
        {
            for (y=0;y<mheight;y++) {
                for (x=0;x<mwidth;x++)
                {
                    pGray[y*mwidth+x] = mlabelimage[y*mwidth+x];
                }
            }
        }
    }

    /**
     * Gray values come from grayimg using its own mWidth as row stride; with a null grayimg each
     * point is stored with gray -1.
     */
    public void MakeBlobs(Image grayimg)
    {
        Blob pBlob;

        for (int i=0;i<mactiveBlobCount;i++) {
            pBlob = new Blob();
            pBlob.mlabel = i + 1;
            marrCBlob.add(pBlob);
        }

        short pPixel[];
        int width, nLabel, x, y ;
        if (grayimg != null)
        {
            pPixel = grayimg.mpGray;
            width = grayimg.mWidth;
            for (y=0;y<mheight;y++) {
                for (x=0;x<mwidth;x++)
                {
                    nLabel = mlabelimage[y*mwidth+x];
                    if (nLabel > 0) marrCBlob.get(nLabel-1).AddPoint(new Point(x,y),pPixel[y*width+x]);
                }
            }
        }
        else
        {
            for (y=0;y<mheight;y++) {
                for (x=0;x<mwidth;x++)
                {
                    nLabel = mlabelimage[y*mwidth+x];
                    if (nLabel > 0) marrCBlob.get(nLabel-1).AddPoint(new Point(x,y),(short)-1);
                }
            }
        }
    }

    /**
     * Paints as 255 every active blob that CheckSizeSmall accepts for szblobfilter's x and y, and
     * recounts the counters over those blobs only.
     */
    public void FilterSmallBlobs(Image grayimg, Point szblobfilter, boolean bAND)
    {
        short pReuslt[] = grayimg.mpGray;
        int i, x, j;

        mactiveBlobCount = 0;
        mactiveBlackCount = 0;
        Blob pBlob;
        for(i=0;i<marrCBlob.size();i++) {
            pBlob = (Blob)marrCBlob.get(i);
            if (pBlob.macitve && pBlob.CheckSizeSmall(szblobfilter.x,szblobfilter.y, bAND)) {
                for (j=0;j<pBlob.mptarray.size();j++) {
                    x = (int)pBlob.mptarray.get(j).x;
                    pReuslt[pBlob.mptarray.get(j).y*mwidth+x] = 255;
                }
                mactiveBlackCount += pBlob.mptarray.size();
                mactiveBlobCount++;
            }
        }
    }

    /**
     * Takes a percentile of all blobs' GetBlackness values, clamps it to [blackThresMin,
     * blackThresMax], and paints every blob strictly blacker than it, whether active or not.
     */
    public void FilterAreaCDF(Image resultimg, int percent, int blackThresMin, int blackThresMax)
    {
        short []pReuslt;
        int i, j, x;

        mactiveBlackCount = 0;
        mactiveBlobCount = 0;
        pReuslt = resultimg.mpGray;
        Blob pBlob;

        int[] array = new int[marrCBlob.size()];
        for(i=0;i<marrCBlob.size();i++) {
            array[i] = marrCBlob.get(i).GetBlackness();
        }
        QuickSort(array, 0, marrCBlob.size()-1);

        // Index into the ascending sort: 11 blobs at percent 90 give 10*90/100 = 9.
        int blackThres = array[(marrCBlob.size()-1)*percent/100];

        if (blackThres<blackThresMin) blackThres = blackThresMin;
        if (blackThres>blackThresMax) blackThres = blackThresMax;

        for(i=0;i<marrCBlob.size();i++) {
            pBlob = marrCBlob.get(i);
            if (blackThres < pBlob.GetBlackness()) {
                mactiveBlackCount += pBlob.mptarray.size();
                mactiveBlobCount++;
                for (j=0;j<pBlob.mptarray.size();j++) {
                    x = (int)pBlob.mptarray.get(j).x;
                    pReuslt[pBlob.mptarray.get(j).y*mwidth+x] = 255;
                }
            }
        }
    }

    /**
     * Mean pixels per active blob, scaled to a 640-wide frame and divided by 100 times the squared
     * black fraction; 640x480 with 30720 black pixels in 10 blobs gives fullness 0.1 and
     * 3072/(100*0.01) = 3072.
     */
    public int BlobsAreaMean()
    {
        // Width 320 gives 2, width 400 gives 1.6, and width 1280 gives 0.5.
        double scaling = 640.0/mwidth;
        double dFullness = 1.0*mactiveBlackCount/(mwidth*mheight);

        double dAge = scaling*scaling * mactiveBlackCount/mactiveBlobCount / (100.0 * dFullness*dFullness);

        return (int)dAge;
    }

    /**
     * Active blobs with mode 2 and a passing CheckShape go to pBlobsImage and into the counters
     * and m_nActiveGraySum; mode 1 or a failing shape goes to pLargeBlobsImage; other modes with a
     * passing shape go nowhere. Both images use pBlobsImage's width as stride.
     */
    public void FilterBlobs(Image pBlobsImage, Image pLargeBlobsImage, Point szFilters, Point szFilterl, boolean bAND, int nAreaThreshold, double dFullnessPercent, double dXYRatio, short nThresholdHair, short nThresholdLow)
    {
        int  i, j, x, nModeFilter;
        short nFiltered = 255;
        boolean bShapeCircle;

        mactiveBlobCount = 0;
        mactiveBlackCount = 0;
        m_nActiveGraySum = 0;

        Blob pBlob;

        short []pReuslt = pBlobsImage.mpGray;
        short []pLargeReuslt = pLargeBlobsImage.mpGray;

        int width = (int)pBlobsImage.mWidth;

        for(i=0;i<marrCBlob.size();i++) {
            pBlob = marrCBlob.get(i);

            // The deactivation persists, so FilterSmallBlobs also skips these blobs until
            // ActivateBlobs runs.
            if (pBlob.GetGrayAverage()>nThresholdLow) pBlob.macitve = false; //Gray filtering
            if (pBlob.macitve) {
                nModeFilter = pBlob.CheckSizeMinMax(szFilters, szFilterl, bAND, nAreaThreshold, nThresholdHair);
                bShapeCircle = pBlob.CheckShape(dFullnessPercent, dXYRatio);

                if (nModeFilter == 2 && bShapeCircle) {
                    for (j=0;j<pBlob.mptarray.size();j++) {
                        x = (int)pBlob.mptarray.get(j).x;
                        pReuslt[pBlob.mptarray.get(j).y*width+x] = nFiltered;
                    }
                    mactiveBlackCount += pBlob.mptarray.size();
                    m_nActiveGraySum += pBlob.m_nGraySum;
                    mactiveBlobCount++;
                }

                if (nModeFilter == 1 || !bShapeCircle) {
                    for (j=0;j<pBlob.mptarray.size();j++) {
                        x = (int)pBlob.mptarray.get(j).x;
                        pLargeReuslt[pBlob.mptarray.get(j).y*width+x] = nFiltered;
                    }
                }
            }
        }
    }

    public void Swap(int[] Vector, int i, int j) {
        int tmp = Vector[i];
        Vector[i] = Vector[j];
        Vector[j] = tmp;
    }

    /**
     * Sorts Vector[l..r] ascending in place: the middle element is moved to l as pivot, smaller
     * values are gathered after it, the pivot is swapped to their boundary, and both sides
     * recurse.
     */
    public void QuickSort(int[] Vector, int l, int r) {
        if (l < r) {
            int k = (l + r)/2;
            int last = l;
            Swap(Vector, l, k);

            for (int i=l+1; i<=r; i++) {
                if (Vector[i]<Vector[l]) Swap(Vector,++last,i);
            }

            Swap(Vector, l, last);
            QuickSort(Vector, l, last-1);
            QuickSort(Vector, last+1, r);
        }
    }
}
