package com.lib.image;

/**
 * Ring filters on a grey image held as int[] in row-major order, indexed x + y * width. Each
 * method compares a pixel with the border points of a disc around it.
 */
public class SkinAnalysis
{
    /**
     * Keratin: centre-minus-neighbour differences below Th1 add nothing, and averages below Th2
     * become 0.
     */
    private int m_nKeratinTh1 = 5;
    private int m_nKeratinTh2 = 20;

    /**
     * Cuticle thresholds, used the same way as the keratin pair.
     */
    private int m_nCuticleTh1=10;
    private int m_nCuticleTh2=10;

    /////////////////////////////////////////////////////////////////////////////////

    private void makeCuticleImage(int[] nImage, int width, int height)
    {
        // Radius 3 ring filter. Pixels of 200 or less are replaced by the clipped average
        // difference to their ring, and brighter pixels stay as they were.
        int interval;

        interval = 3;

        int nMaskWidth = interval * 2 + 1;
        boolean bMask[] = new boolean[nMaskWidth * nMaskWidth];
        boolean bMask2[] = new boolean[nMaskWidth * nMaskWidth];

        int nMaskX[] = new int[nMaskWidth * nMaskWidth];
        int nMaskY[] = new int[nMaskWidth * nMaskWidth];

        int x, y, z, i, k, nSum, nCount,nIndex,a,nPCount;

        for (x = -interval; x <= interval; x++)
        {
            for (y = -interval; y <= interval; y++)
            {
                z = (x + interval) + (y + interval) * nMaskWidth;
                // The disc holds the points within interval of the centre. For interval 3, (2, 2)
                // at 2.83 is inside and (3, 1) at 3.16 is outside.
                if (Math.sqrt((x * x + y * y)) <= interval)
                {
                    bMask[z] = true;
                }
                else
                {
                    bMask[z] = false;
                }
                bMask2[z] = false;
            }
        }


        nCount = 0;
        // The scan below never reaches the plus or minus interval rows and columns, so their
        // in-disc points are added here. They take slots 0 to 3.
        nMaskX[nCount] = interval; nMaskY[nCount++] = 0;
        nMaskX[nCount] = -interval; nMaskY[nCount++] = 0;
        nMaskX[nCount] = 0; nMaskY[nCount++] = interval;
        nMaskX[nCount] = 0; nMaskY[nCount++] = -interval;

        int dirX[] = new int[8];
        int dirY[] = new int[8];


        // Entries 0 to 3 are straight steps and 4 to 7 are diagonals. The border test uses all
        // eight and the trace uses only the first four.
        dirX[0] = -1; dirY[0] = 0;
        dirX[1] = 0; dirY[1] = -1;
        dirX[2] = 1; dirY[2] = 0;
        dirX[3] = 0; dirY[3] = 1;

        dirX[4] = 1; dirY[4] = 1;
        dirX[5] = 1; dirY[5] = -1;
        dirX[6] = -1; dirY[6] = -1;
        dirX[7] = -1; dirY[7] = 1;

        // collect the border points of the circular mask

        boolean bExist;

        for (x = -interval + 1; x <= 2; x++)
        {
            for (y = -interval + 1; y <= 2; y++)
            {
                if (x == 0 && y == 0) continue;
                i = (x + interval) + (y + interval) * nMaskWidth;
                bExist = false;
                // A border point is a disc point with at least one of its eight neighbours outside
                // the disc. For interval 3 these are the outer 16 points of the 5x5 block around
                // the centre.
                if (bMask[i])
                {
                    for (k = 0; k < 8; k++)
                    {
                        z = (dirX[k] + x + interval) + ((dirY[k] + y + interval) * nMaskWidth);
                        if (bMask[z] == false)
                        {
                            bExist = true;
                        }

                    }

                    if (bExist)
                    {
                        nMaskX[nCount]= x;
                        nMaskY[nCount++]= y;
                        bMask2[i] = true;
                    }
                }
            }
        }

        int cPointX, cPointY, startPointX, startPointY;
        bExist = true;
        startPointX = interval - 1;
        startPointY = 0;
        cPointX = startPointX;
        cPointY = startPointY;


        // (interval - 1, 0) is always a border point, because its neighbour (interval, 1) lies
        // sqrt(interval² + 1) from the centre, outside the disc. It is cleared first so the trace
        // cannot step back onto it.
        bMask2[(cPointX + interval) + (cPointY + interval) * nMaskWidth] = false;


        // trace the border points in order
        int nOrderPtX[] = new int[nCount - 4];
        // nCount - 4 is the number of border points found by the scan. Each point is cleared when
        // visited, so the trace can never write more than that. For interval 3 the scan finds the
        // outer 16 points of the 5x5 block, so nCount is 20 and these arrays hold 16.
        int nOrderPtY[] = new int[nCount - 4];
        int nCountOrder = 0;
        nOrderPtX[nCountOrder] =cPointX;
        nOrderPtY[nCountOrder++] = cPointY;

        while (bExist)
        {
            bExist = false;
            // The trace uses only the four straight neighbours and takes the first one still set,
            // in the order left, up, right, down. It stops when none is left.
            for (k = 0; k < 4; k++)
            {
                z = (dirX[k] + cPointX + interval) + ((dirY[k] + cPointY + interval) * nMaskWidth);
                if (!bMask2[z]) continue;
                bExist = true;
                cPointX += dirX[k]; cPointY += dirY[k];
                bMask2[(cPointX + interval) + ((cPointY + interval) * nMaskWidth)] = false;
                nOrderPtX[nCountOrder] =cPointX;
                nOrderPtY[nCountOrder++] = cPointY;

                break;
            }
        }



        int tImage[] = new int[width * height];
        // All reads go through this copy, so values written back to nImage never feed into later
        // pixels and the scan order does not matter. nImage must be no longer than width * height
        // or this copy throws. A shorter one leaves the rest of the copy at 0.
        System.arraycopy(nImage, 0, tImage, 0, nImage.length);

        for (y = 0; y < height; y++)
        {
            for (x = 0; x < width; x++)
            {
                i = x + (y * width);
                nSum = 0;
                nPCount = 0;

                z = tImage[i];

                for (k = 0; k < nCount; k++)
                {
                    // Ring points outside the image are skipped and not counted. If every ring
                    // point is outside, as on an image only a few pixels wide and high, nPCount
                    // stays 0 and the division below throws.
                    if ((nMaskX[k] + x) < 0 || (nMaskX[k] + x)>= width || (nMaskY[k] +y) < 0 || (nMaskY[k] + y)>= height) continue;
                    nIndex = (nMaskX[k] + x) + ((nMaskY[k] + y) * width);
                    a = tImage[nIndex];
                    nPCount++;

                    // A zero neighbour adds 0 but still counts toward the average. Any other
                    // neighbour gives centre minus neighbour, and results below the threshold,
                    // negatives included, are dropped to 0.
                    if (a != 0)
                    {
                        a = z - a;
                    }

                    if (a< m_nCuticleTh1) a= 0;
                    nSum += a;
                }

                // Pixels above 200 keep their input value.
                if (z <= 200)
                {
                    // With centre 120 and in-image ring values 80, 0, 115, 130, the terms are 40,
                    // 0, 0, 0. That gives 40 / 4 = 10, which is not below m_nCuticleTh2, so the
                    // pixel becomes 10.
                    z = nSum / nPCount;
                    if (z > 255) z = 255;

                    if (z < m_nCuticleTh2) z = 0;



                    nImage[i] = z;
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////


    private void makeHbImage(int sImage[], int width, int height)
    {
        // Radius 15 ring filter, applied in place. It only ever raises a pixel to 255.
        int interval;


        interval = 15;

        int nMaskWidth = interval * 2 + 1;
        boolean bMask[] = new boolean[nMaskWidth * nMaskWidth];
        boolean bMask2[] = new boolean[nMaskWidth * nMaskWidth];

        int nMaskX[] = new int[nMaskWidth * nMaskWidth];
        int nMaskY[] = new int[nMaskWidth * nMaskWidth];

        int x, y, z, i, k, nSum, nCount,nIndex,a,nPCount;

        for (x = -interval; x <= interval; x++)
        {
            for (y = -interval; y <= interval; y++)
            {
                z = (x + interval) + (y + interval) * nMaskWidth;
                if (Math.sqrt((x * x + y * y)) <= interval)
                {
                    bMask[z] = true;
                }
                else
                {
                    bMask[z] = false;
                }
                bMask2[z] = false;
            }
        }


        nCount = 0;
        nMaskX[nCount] = interval; nMaskY[nCount++] = 0;
        nMaskX[nCount] = -interval; nMaskY[nCount++] = 0;
        nMaskX[nCount] = 0; nMaskY[nCount++] = interval;
        nMaskX[nCount] = 0; nMaskY[nCount++] = -interval;

        int dirX[] = new int[8];
        int dirY[] = new int[8];


        dirX[0] = -1; dirY[0] = 0;
        dirX[1] = 0; dirY[1] = -1;
        dirX[2] = 1; dirY[2] = 0;
        dirX[3] = 0; dirY[3] = 1;

        dirX[4] = 1; dirY[4] = 1;
        dirX[5] = 1; dirY[5] = -1;
        dirX[6] = -1; dirY[6] = -1;
        dirX[7] = -1; dirY[7] = 1;

        // collect the border points of the circular mask

        boolean bExist;

        // 14 is interval - 1, for the same reason as in the cuticle method. It has to follow
        // interval.
        for (x = -interval + 1; x <= 14; x++)
        {
            for (y = -interval + 1; y <= 14; y++)
            {
                if (x == 0 && y == 0) continue;
                i = (x + interval) + (y + interval) * nMaskWidth;
                bExist = false;
                if (bMask[i])
                {
                    for (k = 0; k < 8; k++)
                    {
                        z = (dirX[k] + x + interval) + ((dirY[k] + y + interval) * nMaskWidth);
                        if (bMask[z] == false)
                        {
                            bExist = true;
                        }

                    }

                    if (bExist)
                    {
                        nMaskX[nCount] = x;
                        nMaskY[nCount++] = y;
                        bMask2[i] = true;
                    }
                }
            }
        }

        int cPointX, cPointY, startPointX, startPointY;
        bExist = true;
        startPointX = interval - 1;
        startPointY = 0;
        cPointX = startPointX;
        cPointY = startPointY;


        bMask2[(cPointX + interval) + (cPointY + interval) * nMaskWidth] = false;


        // trace the border points in order
        int nOrderPtX[] = new int[nCount - 4];
        int nOrderPtY[] = new int[nCount - 4];
        int nCountOrder = 0;
        nOrderPtX[nCountOrder] = cPointX;
        nOrderPtY[nCountOrder++] = cPointY;

        while (bExist)
        {
            bExist = false;
            for (k = 0; k < 4; k++)
            {
                z = (dirX[k] + cPointX + interval) + ((dirY[k] + cPointY + interval) * nMaskWidth);
                if (!bMask2[z]) continue;
                bExist = true;
                cPointX += dirX[k]; cPointY += dirY[k];
                bMask2[(cPointX + interval) + ((cPointY + interval) * nMaskWidth)] = false;
                nOrderPtX[nCountOrder] = cPointX;
                nOrderPtY[nCountOrder++] = cPointY;

                break;
            }
        }



        int tImage[] = new int[width * height];
        System.arraycopy(sImage, 0, tImage, 0, sImage.length);

        for (y = 0; y < height; y++)
        {
            for (x = 0; x < width; x++)
            {
                i = x + (y * width);
                nSum = 0;
                nPCount = 0;

                z = tImage[i];
                // Pixels below 60 keep their input value and skip the ring.
                if (z < 60) continue;

                for (k = 0; k < nCount; k++)
                {
                    if ((nMaskX[k] + x) < 0 || (nMaskX[k] + x) >= width || (nMaskY[k] + y) < 0 || (nMaskY[k] + y) >= height) continue;
                    nIndex = (nMaskX[k] + x) + ((nMaskY[k] + y) * width);
                    a = tImage[nIndex];
                    nPCount++;

                    if (a != 0)
                    {
                        a = z - a;

                    }

                    // The clip level here is the fixed value 5, not a field.
                    if (a < 5) a = 0;
                    nSum += a;
                }


                z = nSum / nPCount;
                if (z > 255) z = 255;

                // When the average is 20 or less the pixel is left as it was, so every output
                // pixel is either its input value or 255.
                if (z > 20)
                {

                    sImage[i] = 255;
                }

            }
        }
    }


    ///////////////////////////////////////////////////////////


    private void makeKeratinImage(int[] nImage, int width, int height)
    {
        // Radius 12 ring filter, applied to every pixel.
        int interval;

        interval = 12;

        int nMaskWidth = interval * 2 + 1;
        boolean bMask[] = new boolean[nMaskWidth * nMaskWidth];
        boolean bMask2[] = new boolean[nMaskWidth * nMaskWidth];

        int nMaskX[] = new int[nMaskWidth * nMaskWidth];
        int nMaskY[] = new int[nMaskWidth * nMaskWidth];

        int x, y, z, i, k, nSum, nCount, nIndex, a, nPCount;

        for (x = -interval; x <= interval; x++) {
            for (y = -interval; y <= interval; y++) {
                z = (x + interval) + (y + interval) * nMaskWidth;
                if (Math.sqrt((x * x + y * y)) <= interval) {
                    bMask[z] = true;
                } else {
                    bMask[z] = false;
                }
                bMask2[z] = false;
            }
        }


        nCount = 0;
        nMaskX[nCount] = interval;
        nMaskY[nCount++] = 0;
        nMaskX[nCount] = -interval;
        nMaskY[nCount++] = 0;
        nMaskX[nCount] = 0;
        nMaskY[nCount++] = interval;
        nMaskX[nCount] = 0;
        nMaskY[nCount++] = -interval;

        int dirX[] = new int[8];
        int dirY[] = new int[8];


        dirX[0] = -1;
        dirY[0] = 0;
        dirX[1] = 0;
        dirY[1] = -1;
        dirX[2] = 1;
        dirY[2] = 0;
        dirX[3] = 0;
        dirY[3] = 1;

        dirX[4] = 1;
        dirY[4] = 1;
        dirX[5] = 1;
        dirY[5] = -1;
        dirX[6] = -1;
        dirY[6] = -1;
        dirX[7] = -1;
        dirY[7] = 1;

        // collect the border points of the circular mask

        boolean bExist;

        // 11 is interval - 1, for the same reason as in the cuticle method. It has to follow
        // interval.
        for (x = -interval + 1; x <= 11; x++) {
            for (y = -interval + 1; y <= 11; y++) {
                if (x == 0 && y == 0) continue;
                i = (x + interval) + (y + interval) * nMaskWidth;
                bExist = false;
                if (bMask[i]) {
                    for (k = 0; k < 8; k++) {
                        z = (dirX[k] + x + interval) + ((dirY[k] + y + interval) * nMaskWidth);
                        if (bMask[z] == false) {
                            bExist = true;
                        }

                    }

                    if (bExist) {
                        nMaskX[nCount] = x;
                        nMaskY[nCount++] = y;
                        bMask2[i] = true;
                    }
                }
            }
        }

        int cPointX, cPointY, startPointX, startPointY;
        bExist = true;
        startPointX = interval - 1;
        startPointY = 0;
        cPointX = startPointX;
        cPointY = startPointY;


        bMask2[(cPointX + interval) + (cPointY + interval) * nMaskWidth] = false;


        // trace the border points in order
        int nOrderPtX[] = new int[nCount - 4];
        int nOrderPtY[] = new int[nCount - 4];
        int nCountOrder = 0;
        nOrderPtX[nCountOrder] = cPointX;
        nOrderPtY[nCountOrder++] = cPointY;

        while (bExist) {
            bExist = false;
            for (k = 0; k < 4; k++) {
                z = (dirX[k] + cPointX + interval) + ((dirY[k] + cPointY + interval) * nMaskWidth);
                if (!bMask2[z]) continue;
                bExist = true;
                cPointX += dirX[k];
                cPointY += dirY[k];
                bMask2[(cPointX + interval) + ((cPointY + interval) * nMaskWidth)] = false;
                nOrderPtX[nCountOrder] = cPointX;
                nOrderPtY[nCountOrder++] = cPointY;

                break;
            }
        }


        int tImage[] = new int[width * height];
        System.arraycopy(nImage, 0, tImage, 0, nImage.length);

        for (y = 0; y < height; y++) {
            for (x = 0; x < width; x++) {
                i = x + (y * width);
                nSum = 0;
                nPCount = 0;

                z = tImage[i];

                for (k = 0; k < nCount; k++) {
                    if ((nMaskX[k] + x) < 0 || (nMaskX[k] + x) >= width || (nMaskY[k] + y) < 0 || (nMaskY[k] + y) >= height)
                        continue;
                    nIndex = (nMaskX[k] + x) + ((nMaskY[k] + y) * width);
                    a = tImage[nIndex];
                    nPCount++;

                    if (a != 0) {
                        a = z - a;
                    }

                    if (a < m_nKeratinTh1) a = 0;
                    nSum += a;
                }

                // Unlike the cuticle method, every pixel is rewritten here.
                z = nSum / nPCount;
                if (z > 255) z = 255;

                if (z < m_nKeratinTh2) z = 0;

                nImage[i] = z;
            }
        }
    }


    private void makeHairImage(int nImage[],int width ,int height, int nTh)
    {
        int interval;

        interval = nTh;

        int nMaskWidth = interval * 2 + 1;
        boolean bMask[] = new boolean[nMaskWidth * nMaskWidth];
        boolean bMask2[] = new boolean[nMaskWidth * nMaskWidth];

        int nMaskX[] = new int[nMaskWidth * nMaskWidth];
        int nMaskY[] = new int[nMaskWidth * nMaskWidth];

        int x, y, z, i, k, nSum, nCount, nIndex, a, nPCount;

        for (x = -interval; x <= interval; x++)
        {
            for (y = -interval; y <= interval; y++)
            {
                z = (x + interval) + (y + interval) * nMaskWidth;
                if (Math.sqrt((x * x + y * y)) <= interval)
                {
                    bMask[z] = true;
                }
                else
                {
                    bMask[z] = false;
                }
                bMask2[z] = false;
            }
        }


        nCount = 0;
        nMaskX[nCount] = interval; nMaskY[nCount++] = 0;
        nMaskX[nCount] = -interval; nMaskY[nCount++] = 0;
        nMaskX[nCount] = 0; nMaskY[nCount++] = interval;
        nMaskX[nCount] = 0; nMaskY[nCount++] = -interval;

        int dirX[] = new int[8];
        int dirY[] = new int[8];


        dirX[0] = -1; dirY[0] = 0;
        dirX[1] = 0; dirY[1] = -1;
        dirX[2] = 1; dirY[2] = 0;
        dirX[3] = 0; dirY[3] = 1;

        dirX[4] = 1; dirY[4] = 1;
        dirX[5] = 1; dirY[5] = -1;
        dirX[6] = -1; dirY[6] = -1;
        dirX[7] = -1; dirY[7] = 1;

        // collect the border points of the circular mask

        boolean bExist;

        for (x = -interval + 1; x <= interval-1; x++)
        {
            for (y = -interval + 1; y <= interval-1; y++)
            {
                if (x == 0 && y == 0) continue;
                i = (x + interval) + (y + interval) * nMaskWidth;
                bExist = false;
                if (bMask[i])
                {
                    for (k = 0; k < 8; k++)
                    {
                        z = (dirX[k] + x + interval) + ((dirY[k] + y + interval) * nMaskWidth);
                        if (bMask[z] == false)
                        {
                            bExist = true;
                        }

                    }

                    if (bExist)
                    {
                        nMaskX[nCount] = x;
                        nMaskY[nCount++] = y;
                        bMask2[i] = true;
                    }
                }
            }
        }

        int cPointX, cPointY, startPointX, startPointY;
        bExist = true;
        startPointX = interval - 1;
        startPointY = 0;
        cPointX = startPointX;
        cPointY = startPointY;


        // 0 + interval equals cPointY + interval, because cPointY starts at 0.
        bMask2[cPointX + interval + (0+interval) * nMaskWidth] = false;


        // trace the border points in order
        int nOrderPtX[] = new int[nCount - 4];
        int nOrderPtY[] = new int[nCount - 4];
        int nCountOrder = 0;
        nOrderPtX[nCountOrder] = cPointX;
        nOrderPtY[nCountOrder++] = cPointY;

        while (bExist)
        {
            bExist = false;
            for (k = 0; k < 4; k++)
            {
                z = (dirX[k] + cPointX + interval) + ((dirY[k] + cPointY + interval) * nMaskWidth);
                if (!bMask2[z]) continue;
                bExist = true;
                cPointX += dirX[k]; cPointY += dirY[k];
                bMask2[(cPointX + interval) + ((cPointY + interval) * nMaskWidth)] = false;
                nOrderPtX[nCountOrder] = cPointX;
                nOrderPtY[nCountOrder++] = cPointY;

                break;
            }
        }

        int tImage[] = new int[width * height];
        System.arraycopy(nImage, 0, tImage, 0, nImage.length);

        for (y = 0; y < height; y++)
        {
            for (x = 0; x < width; x++)
            {
                i = x + (y * width);
                nSum = 0;
                nPCount = 0;

                z = tImage[i];

                // Pixels of 70 and above are set to 0.
                if(z<70) {

                    // Only every second ring point is used. That includes (interval, 0) and (0,
                    // interval) but not their opposites.
                    for (k = 0; k < nCount; k+=2)
                    {
                        if ((nMaskX[k] + x) < 0 || (nMaskX[k] + x) >= width || (nMaskY[k] + y) < 0 || (nMaskY[k] + y) >= height) continue;
                        nIndex = (nMaskX[k] + x) + ((nMaskY[k] + y) * width);
                        a = tImage[nIndex];


                        // The sign is the reverse of the other methods: neighbour minus centre.
                        // Neighbours darker than the centre are left out of the count, not added
                        // as 0.
                        a = a - z;
                        if(a<0) continue;

                        nPCount++;
                        nSum += a;

                    }

                    // This guards the division when no ring point passed.
                    if(nPCount==0)
                    {
                        z=0;
                    }
                    else {
                        z = (nSum / nPCount);
                    }

                    if((z*5)<255) {
                        nImage[i] = 255;
                    }
                    else
                    {
                        nImage[i] = z*5;
                    }

                }
                else
                {
                    nImage[i] = 0;
                }
            }
        }
    }
}
