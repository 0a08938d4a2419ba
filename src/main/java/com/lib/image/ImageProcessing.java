/*
 * Pixel routines for gray images, stored as one short per pixel, and color images, stored as one
 * packed int per pixel with alpha, red, green and blue bytes from high to low, all indexed
 * row-major as y*width+x. The class has no fields. Methods that take a result image write into
 * that image's existing buffer, so the caller must pass result images whose buffers match the
 * input size. Filters share the helpers FindMin, FindMax, FindMinColor, FindMedian (which sorts
 * through QuickSort and Swap) and the clamp MINMAX. Some methods chain others: UnsharpMF runs
 * Scaling, AverageFilter and SubImages in order, and ThresholdCDF and OtsuThreshold compute a
 * threshold before they binarize with it.
 */
package com.lib.image;

/**
 * Filters that first copy the source into the result (the morphology, median, average and
 * oil-painting filters) only visit pixels whose whole window lies inside the image, so a border as
 * wide as the window radius keeps its original values.
 */
public class ImageProcessing {
    /**
     * <pre>
     * GrayImage => RGB Image Conversion
     * </pre>
     * */
	public void GrayToRGB(Image grayimg, Image rgbimg) {
		short[] gray = grayimg.mpGray;
		int[] rgb 	 = rgbimg.mpRGB;
		
		int x, pix, pixVal;
        // The pixel count comes from the gray image alone, so the RGB buffer must hold at least
        // mArea entries.
        int frameSize = grayimg.mArea;
        for (pix=0; pix<frameSize; pix++)
        {
            // Masking keeps only the low 8 bits, so an out-of-range value such as 300 is stored as
            // 44 rather than clamped.
            pixVal = gray[pix] & 0xFF;
            // The gray level is copied into red, green and blue with alpha forced opaque, so 128
            // becomes 0xff808080.
            x = 0xff000000 | (pixVal << 16) | (pixVal << 8) | pixVal;
            rgb[pix] = x;
        }

	}
	
    /**
     * <pre>
     * RGB Image => GrayImage Conversion  
     * </pre>
     * */
	public void RGBToGray(Image rgbimg, Image grayimg) {		
		int[] rgbPixels      = rgbimg.mpRGB;		
        short[] gray         = grayimg.mpGray;
        int                     pix;
        int frameSize = rgbimg.mArea;
        
        for (pix=0; pix<frameSize; pix++)
        {    
            // The three luma weights sum to 1.0, so the result stays within 0..255, and the cast
            // truncates it. Pure red 0xffff0000 gives 0.299*255 = 76.245, which is stored as 76.
            // The alpha byte is ignored.
            gray[pix] = (short)(0.299*((rgbPixels[pix]>>16)& 0xff) + 0.587*((rgbPixels[pix]>> 8)& 0xff) + 0.114*(rgbPixels[pix] & 0xff));
        }
	}
	
    /**
     * <pre>
     * GrayImage => Feature(Binary) Image Conversion   
     * 
     * 임계값보다 작은 값은 특징 픽셀(0)로 변환
     * </pre> 
     */
	public void ThresholdImage(Image grayimg, Image thresholdimg, short threshold) {
		short[] grayImage = grayimg.mpGray;
		short[] thresholdImage = thresholdimg.mpGray;
        int                     pix;
        int frameSize = grayimg.mArea;        
        
        for (pix=0; pix<frameSize; pix++)
        {
        	// The comparison is strict, so a pixel equal to the threshold becomes 255. With
        	// threshold 100, 99 maps to 0 and 100 maps to 255. Each pixel depends only on itself,
        	// so the source and target may be the same image.
        	if (grayImage[pix] < threshold)
        		thresholdImage[pix] = 0;
        	else
        		thresholdImage[pix] = 255;
        }
	}
	
    /**
     * <pre>
     * GrayImage => Inversed Image  
     * </pre>
     * */
	public void InvertImage(Image grayimg, Image invertedimg) {
		short[] grayImage = grayimg.mpGray;
		short[] invertedImage = invertedimg.mpGray;
        int                    pix;
        int frameSize = grayimg.mArea;
        
        for (pix=0; pix<frameSize; pix++)
        {
        	// Assumes input in 0..255, so the result also stays in 0..255. For example, 30 becomes
        	// 225.
        	invertedImage[pix] = (short)(255 - grayImage[pix]);
        }
	}

    /**
     * <pre>
     * GrayImage => Same gray block( 배경 제거)
     * 밝기값이 모두 0인 MxM 크기의 이미지 블럭을 찾아서 백색(255)으로 대체 한다.
     * </pre>
     */
	public void ReplaceSameGrayPixelBlock(Image grayimg, Image resultimg, int blockSize) {
		short[] grayImage = grayimg.mpGray;
		short[] resultImage = resultimg.mpGray;
        int nX,nY,nx,ny,nx_t,ny_t;
        boolean bSameGrayPixelBlock;
        int width = grayimg.mWidth;        
        int height = grayimg.mHeight;
		// The full copy means every tile that is not replaced, and any strip past the last scanned
		// tile, keeps the input values.
		System.arraycopy(grayImage, 0, resultImage, 0, grayImage.length);
        // Tiles start at multiples of blockSize, and the strict bound skips a tile that would end
        // exactly at the edge. With height 8 and blockSize 4, only the tile at row 0 is tested.
        for (ny_t = 0; ny_t < (height - blockSize); ny_t += blockSize)
        {
            for (nx_t = 0; nx_t < (width - blockSize); nx_t += blockSize)
            {
            	bSameGrayPixelBlock = true;
                // The scan reads resultImage, but tiles never overlap, so replacements in earlier
                // tiles cannot affect this test.
                for (nx = 0; nx < blockSize; nx++)
                {
                    for (ny = 0; ny < blockSize; ny++)
                    {
                        nX = nx_t + nx;
                        nY = ny_t + ny;

                        if (resultImage[nY * width + nX] != 0)
                        {
                        	bSameGrayPixelBlock = false;
                            // Setting both counters to blockSize makes both loops end after their
                            // increments, which stops the scan at the first nonzero pixel.
                            nx = blockSize;
                            ny = blockSize;
                        }
                    }
                }
                if (bSameGrayPixelBlock)
                {
                    for (nx = 0; nx < blockSize; nx++)
                    {
                        for (ny = 0; ny < blockSize; ny++)
                        {
                            // Only tiles whose pixels are all exactly 0 reach this fill, and the
                            // fill turns them to 255.
                            resultImage[(ny_t + ny) * width + nx_t + nx] = 255;
                        }
                    }
                }
            }
        }		
	}

    /**
     * <pre>
     * GrayImage에 Histogram Equalization을 수행한다.
     * </pre>
     * */
	public void EqualizeHistogram(Image grayimg, Image resultimg) {
		short[] grayImage = grayimg.mpGray;
		short[] equalizedImage = resultimg.mpGray;
        int nx, ny, nIndex;
        int width = grayimg.mWidth;        
        int height = grayimg.mHeight;		
        int px = width * height; 
        int[] histogram = new int[256]; 
        int[] sum_of_hist = new int[256]; 
        // The histogram array is freshly allocated, so it starts at zero before the counts are
        // added.
        calculateintensityHistogram(grayimg, histogram);
        
        //누적 히스토그램 계산.
        int sum = 0;            
        // sum_of_hist[z] holds the number of pixels with a value of z or less, so entry 255 equals
        // the total pixel count.
        for(int z = 0; z<256; z++) {
            sum += histogram[z];
            sum_of_hist[z] = sum;
        }
        for (ny = 0; ny < height; ny++)
        {
            for (nx = 0; nx < width; nx++)
            {
                nIndex = ny * width + nx;
                // 각 픽셀별로 되는 곳에 해당하는 밝기 값의 히스토그램 누적치를 저장.
                equalizedImage[nIndex] = (short)((sum_of_hist[grayImage[nIndex]] * 255.0) / px);
            }
        }
	}
	
    /**
     * <pre>
     * GrayImage에 대한 Histogram계산
     * 
	 * histogram 배열에 밝기 별로 픽셀수가 저장되며 배열의 0~255까지 픽셀수가 들어있음.
     * </pre>
     * */
	public void calculateintensityHistogram(Image grayimg, int[] histogram) {
		short[] grayImage = grayimg.mpGray;
        int                    pix;
        int                     pixVal;
        int width = grayimg.mWidth;        
        int height = grayimg.mHeight;
        
        // Counts are added to what the array already holds, so the caller must pass a zeroed array
        // to get a histogram of this image alone.
        for (pix=0; pix<(width*height); pix++)
        {
            // The 0xFF mask keeps the index within 0..255, but a value outside that range is
            // counted under its low byte.
            pixVal = grayImage[pix] & 0xFF;
            histogram[pixVal]++;
        }
	}
	
    /**
     * <pre>
     *  GrayImage => Scaling  
     * </pre>
     * */
	public void Scaling(Image grayimg, Image resultimg, 
						double zx, double zy,
                         boolean fLeftTopBased)
    {
	    short[] grayImage = grayimg.mpGray;
		short[] resultImage = resultimg.mpGray;
	    double 	x, y;
	    int     d, m, n, i, j, width, height, wd2, hd2, newwidth, newheight;
	    double 	q, p;
        width 	 = grayimg.mWidth;        
        height 	 = grayimg.mHeight;
        // The new size is truncated. Width 640 with zx 0.25 gives 160, and the result buffer must
        // hold newwidth*newheight entries.
        newwidth = (int)(width * zx);
        newheight = (int)(height * zy);
        if(fLeftTopBased){
	        for(i=0; i<newheight; i++){
		        for(j=0; j<newwidth; j++){
			        // Each target pixel is mapped back to the source by dividing by the zoom. m
			        // and n are the integer parts, and q and p are the fractional weights used for
			        // interpolation.
			        y = i / zy;
			        x = j / zx;
			        m = (int)y;
			        n = (int)x;
			        q = y - m;
			        p = x - n;
			        // Source points outside the image are painted white (255).
			        if (m < 0 || m >= height || n < 0 || n >= width){
				        d = 255;
			        }
			        else
			        {
				        int newm = m+1;
				        int newn = n+1;
				        // On the last row or column there is no next neighbour, so the previous
				        // one is used. This keeps every index inside the buffer.
				        if(m == height-1) newm = m-1;
				        if(n == width-1) newn = n-1;
				        // Bilinear blend of the four neighbours, with +0.5 so the int cast rounds.
				        // Values 100, 200 on the top row and 100, 200 on the bottom row with p 0.5
				        // and q 0 give 150.
				        d = (int)((1.0-q)*((1.0-p)*grayImage[m*width+n] + p*grayImage[m*width+newn]) +
						            ((1.0-p)*grayImage[newm*width+n] + p*grayImage[newm*width+newn])*q+0.5);
			        }
			       
			        // Clamping keeps the stored value within 0..255 even if the inputs exceed that
			        // range.
			        if(d<0)
				        d=0;
			        else if(d>255)
				        d=255;
			        
			        resultImage[i*newwidth+j] = (short)d;
		        }
	        }
        }
        else{
	        // In centred mode, the target coordinates run from -half to +half of the new size, so
	        // scaling is anchored at the image centre rather than the top-left corner.
	        wd2 = newwidth/2;
	        hd2 = newheight/2;
	        int ws2 = width/2, hs2 = height/2;
	        for(i=-hd2;i<hd2;i++){
		        for(j=-wd2;j<wd2;j++){
			        y = i / zy;
			        x = j / zx;
			        // The conditional subtraction gives floor for negative coordinates, where a
			        // plain cast would round toward zero. y = -0.5 gives m = -1 and q = 0.5. y =
			        // -1.0 gives m = -2 and q = 1.0, which puts the full weight on row m+1 = -1,
			        // so the result still comes from the right row.
			        if(y>0) m = (int)y;
			        else m = (int)(y-1);
			        if(x>0) n = (int)x;
			        else n = (int)(x-1);
			        q = y - m;
			        p = x - n;
			        // Coordinates are centred: i and j run from -half to +half of the new size,
			        // and the source halves hs2 and ws2 shift them back to source indices.
			        if (m < -hs2 || m+1 >= height-hs2 || n < -ws2 || n+1 >= width-ws2){
				        // A sample whose 2x2 neighbourhood would leave the source is painted
				        // white.
				        d = 255;
			        }
			        else {
				        // Adding hs2 and ws2 converts the centred coordinates back to buffer
				        // indices, because coordinate 0 lies at the middle of the source.
				        d = (int)((1.0-q)*((1.0-p)*grayImage[(m+hs2)*width+(n+ws2)] + p*grayImage[(m+hs2)*width+(n+1+ws2)]) +
						            ((1.0-p)*grayImage[(m+1+hs2)*width+(n+ws2)] + p*grayImage[(m+1+hs2)*width+(n+1+ws2)])*q+0.5);
			        }
			        if(d<0)
				        d=0;
			        else if(d>255)
				        d=255;
			        // Adding hd2 and wd2 shifts the centred target coordinates back to row-major
			        // indices starting at 0.
			        resultImage[(i+hd2)*newwidth+(j+wd2)] = (short)d;
		        }
	        }
        }
    }

    /**
     * <pre>
     * GrayImage => AverageFiltered GrayImage
     * </pre> 
     * */	
	public void AverageFilter(Image grayimg, Image resultimg,
							   int fsizex, int fsizey)
    {
	    short[] grayImage = grayimg.mpGray;
		short[] resultImage = resultimg.mpGray;
	    int nDiv, nSum;
        int x,y,i,j,width,height;
        width = grayimg.mWidth;
        height = grayimg.mHeight;
		// The copy gives the border pixels, which the loops below skip, their original values.
		System.arraycopy(grayImage, 0, resultImage, 0, grayImage.length);
        
        // The margin (fsizex+1)/2 keeps every window read inside the image.
        for (x = (fsizex+1)/2; x< width-(fsizex+1)/2;x++){
            for (y = (fsizey+1)/2; y< height-(fsizey+1)/2;y++) {
                nDiv = 0; nSum = 0;
                // i runs from -(fsizex+1)/2 up to (fsizex+1)/2 - 1. With fsizex 3 that is -2..1,
                // so four columns are summed. The same holds for j and rows.
                for(i = ((fsizex+1)*-1)/2; i< (fsizex+1)/2; i++) {
                    for(j = ((fsizey+1)*-1)/2; j<(fsizey+1)/2; j++) {
						nSum += grayImage[x+i + (y+j)*width];
						nDiv++;
                    }
                }
                // Integer division truncates the mean. A sum of 1000 over 16 samples gives 62.
                resultImage[y*width+x] =(short)( nSum / nDiv);
            }
         }
	}

    /**
     * <pre>
     * GrayImage => Brightness(밝기 조절) Image 
     * </pre>
     */
    public void Brightness(Image grayimg, Image resultimg, float nAmount)
    {

        int x,y,nTemp, width, height, nIndex;
	    short[] grayImage = grayimg.mpGray;
		short[] resultImage = resultimg.mpGray;
        width = grayimg.mWidth;
        height = grayimg.mHeight;
        
        for(y=0;y<height;y++)
        {
            for(x=0;x<width;x++)
            {
                nIndex = y*width + x;
                // The pixel is scaled by (1 + nAmount/100). 200 with nAmount 20 gives 240, and 200
                // with nAmount -50 gives 100.
                nTemp = (int)(grayImage[nIndex] + grayImage[nIndex] * nAmount / 100.0);                
                // MINMAX clamps the result to 0..255, so 200 with nAmount 50 (300) is stored as
                // 255.
                resultImage[nIndex] = MINMAX(nTemp);                
            }
        }
    }

    /**
     * <pre>
     * GrayImage => grayImage에서 grayImage2를 뺀 즉 Difference Image
     * </pre>
     * */
	public void Difference(Image grayimg, Image grayimg2, Image resultimg)
    {
	    short[] grayImage = grayimg.mpGray;
		short[] grayImage2 = grayimg2.mpGray;
		short[] resultImage = resultimg.mpGray;
        int x,y, width, height, nIndex;
        width = grayimg.mWidth;
        height = grayimg.mHeight;
        
        for(y=0;y<height;y++)
        {
	        for(x=0;x<width;x++)
	        {
                nIndex = y*width + x;
                // Both inputs are read over the first image's width*height, so the second image
                // must be at least that large.
                resultImage[nIndex] = (short)(grayImage[nIndex] - grayImage2[nIndex]);
                // Negating negative differences stores the absolute difference. 50 - 80 is stored
                // as 30.
                if(resultImage[nIndex]<0) resultImage[nIndex] *= -1;
	        }
        }
    }

    /**
     * <pre> 
     * Short 형의 배열에 대한 최대값 찾기   
     * </pre>
     */
    public short FindMax(short[] window, int wsize)
    {
        // The start value lies below any 0..255 pixel, so the first sample always replaces it.
        // With wsize 0 the method returns -9999.
        short nMax = -9999;
        for (int i = 0; i < wsize; i++) {
            if (nMax < window[i]) {
                nMax = window[i];
            }
        }
        return (short)nMax;

    }
    
    /**
     * <pre>
     * Short 형의 배열에 대한 최소값 찾기
     * </pre>
     * */
    public short FindMin(short[] window, int wsize)
    {
        // The start value lies above any 0..255 pixel. With wsize 0 the method returns 9999.
        short nMin = 9999;
        for (int i = 0; i < wsize; i++)
        {
            if (nMin > window[i]) {
                nMin = window[i];
            }
        }
        return nMin;

    }

    /**
     * <pre>
     *  int color 형의 배열에 대한 최소값 찾기
     *  </pre>
     *  */
	public int FindMinColor(int[] window, int wsize)
	{
	    // Each channel's minimum is found on its own, so the result can combine red, green and
	    // blue from different pixels. With wsize 0 the method returns opaque white.
	    int     nMinR = 255, nMinG = 255, nMinB = 255;
	    int     nValue;
	    for (int i = 0; i < wsize; i++) {
	    	nValue = ((window[i]>>16)& 0xff);
	        if (nMinR > nValue)
	            nMinR = nValue;
	        nValue = ((window[i]>>8 )& 0xff);
	        if (nMinG > nValue)
	            nMinG = nValue;
	        nValue = (window[i] & 0xff);
	        if (nMinB > nValue)
	            nMinB = nValue;
	    }
        // Alpha is always forced to 0xff, whatever the inputs held.
        return (0xff000000 | (nMinR<<16) | (nMinG<<8) | nMinB);
	}
	
    /**
     * <pre>
     *  Short 형 배열의 두데이터 Swap
     *  </pre>
     */
    public void Swap(short[] array, int i, int j)
    {
        short temp;
        temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }

    /**
     * <pre>
     *  Short 형 배열의 Quick Sort
     *  </pre>
     * */
	public void QuickSort(short[] array, int left, int right)
	{
		
	    int         i, last;
	
	    if (left < right) {
	        // The middle element is moved to the left end and used as the pivot.
	        Swap(array, left, (left + right) / 2);
	        last = left;
	        // Elements smaller than the pivot are gathered after it, and last marks the end of
	        // that group. Equal values stay on the right side.
	        for (i = left + 1; i <= right; i++)
	            if (array[i] < array[left])
	                Swap(array, ++last, i);
	        // Moving the pivot to index last puts it at its final sorted position. The two
	        // recursive calls then sort the ranges on each side, so the inclusive range
	        // left..right ends up in ascending order.
	        Swap(array, left, last);
	        QuickSort(array, left, last-1);
	        QuickSort(array, last + 1, right);
	    }
	}

    /**
     * <pre>
     * Short배열의 중간값 찾기 Quick Sort후 가운데 위치의 값을 반환
     *  </pre>
     * */
    public short FindMedian(short[] array, int wsize, int nThreshold) {
        int             i, nMedian, nCount;

        
        // Sorting happens in place, so the caller's array is reordered. Only the first wsize
        // entries are sorted.
        QuickSort(array, 0, wsize - 1);

        if(nThreshold>0) {         
         nCount = 0;
        for (i = 0; i < wsize; i++) {
            if (array[i] < nThreshold) {
                nCount++;
            }
        }
        nMedian = wsize - (wsize - nCount) / 2;
        if (nMedian > (wsize - 1)) nMedian = wsize - 1;

        }
        // For an odd wsize, index wsize/2 is the exact middle. With nine values it is index 4. For
        // an even size it is the upper of the two middle entries.
        nMedian = wsize/2;            
      
        return array[nMedian];

    }

    /**
     * <pre>
     * MaskedRankOrderFiltering
     *  </pre>
     * */
    public void MaskedRankOrderFilter(Image grayimg, Image MaskedRFimg, Image thresholdimg, Image equalizedimg,
    								   int threshold, int msizex, int msizey)
    {
    	short[] grayImage = grayimg.mpGray;
		short[] MaskedRFImage = MaskedRFimg.mpGray;
		short[] thresholdImage = thresholdimg.mpGray;
    	
        int                     x, y, i, j, ex, ey, px, width, height;
        width = grayimg.mWidth;
        height = grayimg.mHeight;
		// The copy means that pixels outside the mask, and the border, keep their input values.
		System.arraycopy(grayImage, 0, MaskedRFImage, 0, grayImage.length);
       
        
        // The buffer size (msizex+1)*(msizey+1) covers the (2*ex+1)*(2*ey+1) window for both odd
        // and even sizes. A 3x3 window needs 9 entries and gets 16, and a 4x4 request samples 5x5
        // = 25 entries into a buffer of exactly 25.
        short[]  pArray = new short[(msizex + 1) * (msizey + 1)];
        ex = msizex / 2;
        ey = msizey / 2;

        // The loops stop one row and one column before the window limit, so the last interior row
        // and column also keep their input values.
        for (y = ey; y < height - ey - 1; y++) {
            for (x = ex; x < width - ex - 1; x++) {
            	// Only pixels that are 0 in the threshold image are replaced by the window median.
            	if(thresholdImage[y*width + x] == 0) {
	                px = 0;
	                for (j = 0 - ey; j <= ey; j++) {
	                    for (i = 0 - ex; i <= ex; i++) {
	                        pArray[px] = grayImage[(x + i) + (y + j) * width];
							px++;
	                    }
	                }
	                
	                // The median is taken over msizex*msizey samples, which equals the number
	                // filled when the sizes are odd.
	                MaskedRFImage[y * width + x] = (short)FindMedian(pArray, msizex * msizey, 0);
	                
            	}
            }
        }
    }
    
    /**
     * <pre>
     * Erosion (객체는 0, 배경은 255)  => 객체확대, 배경축소
     * 
     * Erosion Mask 배열에 원본 배열을 복사한 후 밝기 255의 픽셀(배경)을 
     * 주변 영역의 최소값으로 대체한다. 
     * <pre>   
     * */
    public void Erosion(Image grayimg, Image resultimg, int msizex, int msizey)
    {
        int                     x, y, i, j, ex, ey, px, width, height;
	    short[] grayImage = grayimg.mpGray;
		short[] resultImage = resultimg.mpGray;

        width = grayimg.mWidth;
        height = grayimg.mHeight;
		System.arraycopy(grayImage, 0, resultImage, 0, grayImage.length);
       
        
        short[]  pArray = new short[(msizex + 1) * (msizey + 1)];
        ex = msizex / 2;
        ey = msizey / 2;

        for (y = ey; y < height - ey; y++) {
            for (x = ex; x < width - ex; x++) {
                // Only background pixels (255) can change, and each takes the darkest value in its
                // window. Any object pixel (0) nearby therefore turns the pixel into object, which
                // grows objects.
                if (grayImage[y * width + x] == 255) {
                    px = 0;
                    for (j = 0 - ey; j <= ey; j++) {
                        for (i = 0 - ex; i <= ex; i++) {
                            // Samples come from the unmodified source, not the result, so pixels
                            // changed in this pass do not spread further in the same pass.
                            pArray[px] = grayImage[(x + i) + (y + j) * width];
                            px++;
                        }
                    }
                    // With odd mask sizes, msizex*msizey equals the number of samples gathered, so
                    // FindMin sees exactly the window.
                    resultImage[y * width + x] = FindMin(pArray, msizex * msizey);
                }
            }
        }
    }

    /**
     * <pre>
     *  Color Image에 대한 Erosion
     *   </pre>
     *   */
    public void ErosionColor(Image colorimg, Image resultcolorimg, int msizex, int msizey)
    {
        int                     x, y, i, j, ex, ey, px;
        int                     nwidth, nheight;
        int                     pOrgPixels[];
        int                     pResultPixels[];

        
        int[]  pArray = new int[(msizex + 1) * (msizey + 1)];
        
        ex = msizex / 2;
        ey = msizey / 2;

        pOrgPixels = colorimg.mpRGB;
        pResultPixels = resultcolorimg.mpRGB;
        
        nwidth = colorimg.mWidth;
        nheight = colorimg.mHeight;
		// Every interior pixel is replaced, not only background pixels. Border pixels keep the
		// copied values.
		System.arraycopy(pOrgPixels, 0, pResultPixels, 0, pOrgPixels.length);
        
        for (y = ey; y < nheight - ey; y++) {
            for (x = ex; x < nwidth - ex; x++) {
                px = 0;
                for (j = 0 - ey; j <= ey; j++) {
                    for (i = 0 - ex; i <= ex; i++) {
                        pArray[px++] = pOrgPixels[(x + i) + (y + j) * nwidth];
                    }
                }
                // Each channel takes its own window minimum through FindMinColor, and alpha
                // becomes opaque.
                pResultPixels[y * nwidth + x] = FindMinColor(pArray, msizex * msizey);
            }
        }
    }
    
    /**
     * <pre>
     *  Erosion에 Threshold를 추가한 형태의 이미지 생성
     * </pre>
     * */
    public void ErosionThreshold(Image thresholdimg, Image resultimg, int msizex, int msizey, Image grayimg, short thresholderosion)
    {
        int                     x, y, i, j, ex, ey, px, width, height;       
        short[] thresholdImage = thresholdimg.mpGray;
        short[] resultImage = resultimg.mpGray;
        
        short[] grayImage = grayimg.mpGray;
        
        width = thresholdimg.mWidth;
        height = thresholdimg.mHeight;
		System.arraycopy(thresholdImage, 0, resultImage, 0, thresholdImage.length);
        
        short[]  pArray = new short[(msizex + 1) * (msizey + 1)];
        ex = msizex / 2;
        ey = msizey / 2;

        for (y = ey; y < height - ey; y++) {
            for (x = ex; x < width - ex; x++) {
                // Only pixels that are 255 in the binary image can turn darker.
                if (thresholdImage[y * width + x] == 255) {
                    px = 0;
                    for (j = 0 - ey; j <= ey; j++) {
                        for (i = 0 - ex; i <= ex; i++) {
                            pArray[px++] = thresholdImage[(x + i) + (y + j) * width];                            
                        }
                    }
                    // A second condition applies: the same position in the gray image must be
                    // darker than thresholderosion. The gray image must therefore have the
                    // threshold image's layout.
                    if(grayImage[y*width+x] < thresholderosion){
                    	resultImage[y*width+x] = FindMin(pArray, msizex*msizey);
                    }
                }
            }
        }
    }
    /**
     * <pre>
     * Dialtion (객체는 0, 배경은 255)  => 배경확대, 객체축소
     * Dialiton Mask 배열에 원본 배열을 복사한 후 밝기 0의 픽셀(객체)을 
     * 주변 영역의 최대값으로 대체한다.
     * </pre>     
     * */
    public void Dilation(Image grayimg, Image resultimg, int msizex, int msizey)
    {
        int                     x, y, i, j, ex, ey, px, width, height;
	    short[] grayImage = grayimg.mpGray;
		short[] resultImage = resultimg.mpGray;

        width = grayimg.mWidth;
        height = grayimg.mHeight;
		System.arraycopy(grayImage, 0, resultImage, 0, grayImage.length);
       
        
        short[]  pArray = new short[(msizex + 1) * (msizey + 1)];
        ex = msizex / 2;
        ey = msizey / 2;

        for (y = ey; y < height - ey; y++) {
            for (x = ex; x < width - ex; x++) {
                // Only object pixels (0) can change. Each takes the brightest value in its window,
                // so any background pixel (255) nearby turns the pixel into background.
                if (grayImage[y * width + x] == 0) {
                    px = 0;
                    for (j = 0 - ey; j <= ey; j++) {
                        for (i = 0 - ex; i <= ex; i++) {
                            pArray[px++] = grayImage[(x + i) + (y + j) * width];
                        }
                    }
                    resultImage[y * width + x] = FindMax(pArray, msizex * msizey);
                }
            }
        }
    }

    /**
     * <pre>
     * Opening(객체는 0, 배경은 255)
     * Erosion 후 Dialtion 을 수행한다.
     * </pre>
     */
    public void Opening(Image grayimg, Image resultimg, int msizex, int msizey)
    {
        // The intermediate image carries the eroded result from Erosion into Dilation, and both
        // steps use the same mask size.
        Image pErosionImage = new Image();
        Erosion(grayimg, pErosionImage, msizex, msizey);
        Dilation(pErosionImage, resultimg, msizex, msizey);
    }
	
    /**
     * <pre>
     * Blobing후 컬러 이미지 윤곽선 생성
     * 
	 * blobsimg에서 밝기값이 128 미만이면서 자신의 4주변화소중에 하나라도 128보다 클때는 윤곽선으로 보고 지정한 컬러 출력
     * </pre>
     */
	public void Makecontour(Image blobsimg, Image rgbimg, int color)
	{
		short[] blobsImage = blobsimg.mpGray;
		int[] rgbPixels	   = rgbimg.mpRGB;
		int x, y, width, height;
		width = blobsimg.mWidth;
        height = blobsimg.mHeight;
		
		// Starting at 1 and stopping one short of each edge keeps the four neighbour reads inside
		// the image.
		for(y=1;y<height-1;y++){
			for(x=1;x<width-1;x++){
				// A pixel is a contour point when it is below 128 and at least one 4-neighbour is
				// above 128. A value of exactly 128 counts as neither side. The RGB image must
				// have the same width, since it is written at the same index.
				if(blobsImage[y * width + x] < 128){
					if((blobsImage[x-1 + y*width] >128) ||
						(blobsImage[x+1 + y*width] >128) ||
						(blobsImage[x + (y-1)*width] >128) ||
						(blobsImage[x + (y+1)*width] >128)){
							rgbPixels[y * width + x] = color;	
					}	
				}
			}
		}	
	}

    /**
     * <pre>
     * 유화 효과 낸 gray 이미지
     * </pre>
     */
	public void OilPainting(Image grayimg, Image resultimg, int brushSize) {
		short[] grayImage = grayimg.mpGray;
		short[] resultImage = resultimg.mpGray;
        int                    i, j, x, y;         
        int width = grayimg.mWidth;        
        int height = grayimg.mHeight;
        short maxIntensity;
        int maxDensity;
        // The shift halves the brush size, so brush sizes 4 and 5 both give radius 2 and a 5x5
        // window.
        int radius = brushSize >> 1;
        int[] intensities = new int[256];
        int[] intensitiesInit = new int[256];
        // The copy gives the border pixels outside the radius their original values.
        System.arraycopy(grayImage, 0, resultImage, 0, grayImage.length);
        for (y = radius; y < height-radius; y++)
        {
            for (x = radius; x < width-radius; x++)
            {
        		// Copying from the all-zero array clears the 256 counters before each pixel's
        		// window is counted.
        		System.arraycopy(intensitiesInit, 0, intensities, 0, intensitiesInit.length);
                for (i = -radius; i <= radius; i++)
                {
                    for (j = -radius; j <= radius; j++)
                    {
                        short intensity = grayImage[((i + y) * width) + j + x];
                        // The pixel value indexes the counter array directly, so input values must
                        // lie in 0..255.
                        intensities[intensity]++;
                    }
                }

                maxIntensity = 0;
                maxDensity = 0;

                for (i = 0; i < 256; i++)
                {
                    // The strict comparison keeps the first maximum, so ties go to the darker
                    // intensity. The window's most frequent value becomes the output.
                    if (intensities[i] > maxDensity)
                    {
                        maxIntensity = (short)i;
                        maxDensity = intensities[i];
                    }
                }
                resultImage[y * width + x] = maxIntensity;
            }
        }
        
	}

    /**
     * <pre>
     * 3장의 grayimg 합산
     * </pre>
     */
    public void Add3Images(Image img, Image img2, Image img3)
    {
        int 		x, width;
        short[]		pPixels;
        short[]		pPixels2;
        short[]		pPixels3;
        pPixels = img.mpGray;
        pPixels2 = img2.mpGray;
        pPixels3 = img3.mpGray;
        width = img.mArea;
        
        for(x=0;x<width;x++){
            // The sum is written back into the first image and is not clamped. Three pixels of 200
            // store 600.
            pPixels[x] = (short)(pPixels[x] + pPixels2[x] + pPixels3[x]);            
        }
    }

    /**
     * <pre>
     * MaskedAverage Difference 계산
     * 
     * GrayImage=입력이미지, 흑(0), 백(255)마스크 이미지
     * Mask 픽셀에 따라 평균 차이를 계산
     * </pre>
     */
    public double MaskedAverageDifference(Image grayimg, Image pMaskImage)
    {
    	short[]	pPixel;
    	short[]	pMaskPixel;
        int 		x,y,width,height;
        int 		nSumBlack=0,nSumWhite=0,nCountBlack=0;
        int 		nCountWhite;
        
        pPixel = grayimg.mpGray;
        pMaskPixel = pMaskImage.mpGray;
        width = grayimg.mWidth;
        height = grayimg.mHeight;

        for(y=0;y<height;y++){
	        for(x=0;x<width;x++){
		        // Pixels where the mask is 255 are summed into the "Black" totals, and all other
		        // pixels go into the "White" totals.
		        if(pMaskPixel[y*width + x] == 255){
			        nSumBlack += pPixel[y*width + x];
			        nCountBlack++;
		        }
		        else{
			        nSumWhite += pPixel[y*width + x];
		        }
	        }
        }
        
        // The count of the second group follows from the total, since every pixel falls into
        // exactly one group.
        nCountWhite = width * height - nCountBlack;        
        // Each count is raised to at least 1, so an empty group contributes a mean of 0 instead of
        // dividing by zero.
        if( nCountWhite < 1 ) { nCountWhite = 1; }
        if( nCountBlack<1 )   { nCountBlack=1; }
        
        // The result is the mean over non-255 mask pixels minus the mean over 255 mask pixels.
        // Means of 120 and 80 give 40.0.
        return( (1.0*nSumWhite/nCountWhite) - (1.0*nSumBlack/nCountBlack) );
    }
	
    /**
     * <pre>
     * GrayImage 배열 데이터에서 히스토그램 산출하기 
     * </pre>
     */
	public boolean FindHistogram(int[] pHistogram, short[] pData, int width, int height)
	{
		int row, col, nIndex;
		
		// false is returned only when an array is null. In that case nothing is counted.
		if(pHistogram == null || pData == null) return false;

		for(row=0; row<height; row++ )
		{
			for(col=0; col<width; col++ )
			{
				nIndex = row*width+col;
				// Counts are added without clearing first, and pixel values index the array
				// directly, so they must lie in 0..255.
				pHistogram[pData[nIndex]]++;	
			}			
		}

		return true;
	}

    /**
     * <pre>
     * GrayImage 데이터에 대한 히스토그램 평활화
     * 
	 * 누적 히스토그램을 구한 다음 누적 히스토그램의 최대값이 255되는 값으로 매핑
     * </pre>
     */
	public void EqualizeHistogram(Image grayimg)
	{
		short[] pPixels = grayimg.mpGray;
		int[] pHistogram = new int[256];
		int width, height;
		int i;
		
		width = grayimg.mWidth;
		height = grayimg.mHeight;

		// The counters are zeroed before FindHistogram adds to them.
		for(i=0;i<256;i++) { pHistogram[i] = 0; }

		// EqualizeGeneral runs only when the histogram was built, so a null pixel buffer leaves
		// the image unchanged.
		if(FindHistogram(pHistogram, pPixels, width, height))
		{
			EqualizeGeneral(grayimg, pHistogram);
		}
		else
		{
			return;	
		}
	}

    /**
     * 누적 히스토그램을 이용해 픽셀 값을 0~255 범위로 다시 매핑
     */
	public void EqualizeGeneral(Image grayimg, int[] pHistogram)
	{
		int z;
    	int sum = 0;
    	int total_pixels, row, col, k;
    	int[] sum_of_hist = new int[256];
        int nIndex ;
		short[] pPixels = grayimg.mpGray;
    	
    	// sum_of_hist[z] is the number of pixels with a value of z or less.
    	for(z=0; z<256; z++)
    	{
        	sum += pHistogram[z];
	        sum_of_hist[z] = sum;
    	} 

    	// The total comes from mArea, so the brightest present value maps to 255 only when the
    	// histogram counted exactly mArea pixels.
    	total_pixels = grayimg.mArea;

    	for(row=0; row<grayimg.mHeight; row++)
    	{
        	for(col=0; col<grayimg.mWidth; col++)
        	{
            	nIndex = grayimg.mWidth*row+col;
            	k = pPixels[nIndex];
	            // The pixel is rewritten in place with cdf(k)*255/total. With 1000 pixels and 600
	            // of them at k or below, k maps to 153.
	            pPixels[nIndex] = (short)(sum_of_hist[k] * (255.0 / total_pixels));
        	}
    	}
	}

    /**
     * <pre>
     * GrayImage 데이터에 대하여 같은 밝기 픽셀 블럭들 중 nNewGrayPixel 값으로 채우기
     * </pre>
     * <br>
     * GrayImage의 대하여 nSize X nSize 같은 픽셀으로 채워진 블럭을 찾아서
     * nGrayPixel을 nNewGrayPixel으로 대치한다.
     */
	public void ReplaceSameGrayPixelBlock(Image grayimg, int nGrayPixel, int nSize, short nNewGrayPixel)
	{
		short[] pPixels = grayimg.mpGray;
		int width, height;
		int x, y;
		int row, col;
		boolean bSameGrayPixelBlock;

		width = grayimg.mWidth;
		height = grayimg.mHeight;
		
		// Block sizes below 1, or not smaller than both dimensions, are rejected before any pixel
		// changes.
		if(nSize < 1 || nSize >= width || nSize >= height) return;
		// 밝기 범위 체크
		if(nNewGrayPixel < 0) nNewGrayPixel = 0;
		else if(nNewGrayPixel > 255) nNewGrayPixel = 255;

		// Tiles do not overlap, and the strict bound skips a tile that would end exactly at the
		// edge. Width 8 with nSize 4 tests only the tile at column 0.
		for(row=0; row<height-nSize; row+=nSize)
		{
			for(col=0; col<width-nSize; col+=nSize)
			{
				bSameGrayPixelBlock = true;
				for(y=0; y<nSize; y++)
				{
					for(x=0; x<nSize; x++)
					{
						// A tile qualifies only if every pixel equals nGrayPixel exactly. The
						// first mismatch sets both counters to nSize, which ends both loops.
						if(pPixels[(row+y)*width+(col+x)] != nGrayPixel)
						{
							bSameGrayPixelBlock = false;
							x = nSize; y=nSize;
						}
					}
				}
				if(bSameGrayPixelBlock)
				{
					for(y=0;y<nSize;y++)
					{
						for(x=0;x<nSize;x++)
						{
							// The replacement is written in place. Since tiles are disjoint, it
							// cannot change the test for a later tile.
							pPixels[(row+y)*width+(col+x)] = (short)nNewGrayPixel;	
						}
					}
				}
			}
		}
		
	}

    /**
     * <pre>
     * Mask이미지 영역의 GrayImage에 대하여 평균 밝기값 구하기
     * </pre>
     * 
     * @param maskimg(mask영상)
     * @return dwResult / dTempMaskSum (평균밝기값)
     */
	public double GetMean(Image grayimg, Image maskimg)
	{
		double dwResult = 0.0;
		double dTempMaskSum = 0.0;

		short[] pData = grayimg.mpGray;
		int width, height, nRow, nCol;
		short[] pMaskData;

		width = grayimg.mWidth;
		height = grayimg.mHeight;

		// A null mask averages the whole image. An image with no pixels then gives 0.0/0, which is
		// NaN.
		if (maskimg == null)
		{
			for (nRow = 0; nRow < height; nRow++)
			{
				for (nCol = 0; nCol < width; nCol++)
					dwResult += pData[(nRow * width + nCol)];
			}
			return dwResult / (width * height);
		}
		else
		{
			pMaskData = maskimg.mpGray;
			for (nRow = 0; nRow < height; nRow++)
			{
				for (nCol = 0; nCol < width; nCol++)
				{
					// Any nonzero mask value counts as inside. If no mask pixel is nonzero, the
					// method returns 0.0/0.0, which is NaN.
					if (pMaskData[(nRow * width + nCol)] != 0)
					{
						dwResult += pData[(nRow * width + nCol)];
						dTempMaskSum++;
					}
				}
			}
			return dwResult / dTempMaskSum;
		}
	}
	
    /**
     * <pre>
     * Mask이미지에서 밝기값이 0이 아닌 픽셀 수를 반환
     * </pre>
     * 
     * @param maskimg
     * @return dTempMaskSum (밝기값이 0이 아닌 픽셀 수)
     */
	public int GetMaskCount(Image maskimg)
	{
		int dTempMaskSum = 0;

		int width, height, nRow, nCol;
		short[] pMaskData;

		width = maskimg.mWidth;
		height = maskimg.mHeight;

		{
			pMaskData = maskimg.mpGray;
			for (nRow = 0; nRow < height; nRow++)
			{
				for (nCol = 0; nCol < width; nCol++)
				{
					// Every nonzero value counts, not just 255, so a mask with pixels of 1 and 255
					// counts both.
					if (pMaskData[(nRow * width + nCol)] != 0)
					{
						dTempMaskSum++;
					}
				}
			}
			return dTempMaskSum;
		}
	}

    /**
     * <pre>
     * 그레이 Mask영상에 대하여 백색을 녹색으로 변환
     * </pre>
     */
    public void PaintWhite2Green(Image grayimg, Image colorimg)
    {
        short[] src = grayimg.mpGray;
        int[] dst = colorimg.mpRGB;
        int i;
        // Only pixels exactly 255 become opaque green. All other color pixels keep what the color
        // image already held.
        for (i = 0; i < grayimg.mArea; i++)
            if (src[i] == 255)
                dst[i] = 0xff00ff00;
    }

    /**
     * <pre>
     * 벡터 (p[0],p[1],p[2])를 벡터 (p[3],p[4],p[5]) 방향으로 투영한 길이
     * </pre>
     */
    public float Projection(float[] p)
    {
        // Dot product of the two vectors divided by the length of the second. (3,4,0) onto (0,2,0)
        // gives 8/2 = 4. A zero second vector gives a division by zero, which produces NaN or
        // infinity.
        return (float)((p[0]*p[3] + p[1]*p[4] + p[2]*p[5]) / Math.sqrt(p[3]*p[3] + p[4]*p[4] + p[5]*p[5]));
    }
	
    /**
     * <pre>
     * RGB 채널별 Median Cross 처리된 이미지
     * 중간값 필터링
     * </pre>
     *
     * @param colorimg, maskimg, resultcolorimg
     */
    public void MedianCrossColor(Image colorimg, Image maskimg, Image resultcolorimg, int nRadius, int nThreshold)
    {
	    int             x,y,i,idx, idx1, idx2, idx3, idx4, nWidth, nHeight;
	    int             nArraySize;
	    short[]  arrayR, arrayG, arrayB;

	    int             pOriginRGB[];
	    int             pResultRGB[];
	    short[]			pMaskPixels;

        nWidth = colorimg.mWidth;
        nHeight = colorimg.mHeight;
	
	    // The arrays hold 4r+2 entries, but only indices 0..4r are filled, and the median uses the
	    // first 4r+1 of them.
	    nArraySize = nRadius*4 + 2;
	    arrayR = new short[nArraySize];
        arrayG = new short[nArraySize];
        arrayB = new short[nArraySize];
	
	    pOriginRGB = colorimg.mpRGB;
	    pResultRGB = resultcolorimg.mpRGB;	        
        pMaskPixels = maskimg.mpGray;
		// The copy gives pixels outside the mask, and the border of width nRadius, their original
		// colors.
		System.arraycopy(pOriginRGB, 0, pResultRGB, 0, pOriginRGB.length);
        
        for(y=nRadius;y<nHeight-nRadius;y++)
        {
	        for(x=nRadius;x<nWidth-nRadius;x++)
	        {
				idx = x + y*nWidth;
				// Only pixels where the mask is 0 are filtered.
				if(pMaskPixels[idx] == 0)
				{
		            // Offsets run from 0 to nRadius-1 along the row and column. At i = 0 all four
		            // reads hit the centre, so with nRadius 2 the nine samples are the centre five
		            // times plus its four direct neighbours.
		            for(i=0;i<nRadius;i++) //Filling
		            {
			            idx1 = idx - i;
			            idx2 = idx + i;
			            idx3 = idx - i*nWidth;
			            idx4 = idx + i*nWidth;
			            arrayR[i*4] = (short)((pOriginRGB[idx1]>>16) & 0xff);  
		                arrayG[i*4] = (short)((pOriginRGB[idx1]>> 8) & 0xff);  
		                arrayB[i*4] = (short)( pOriginRGB[idx1]      & 0xff);
			            arrayR[i*4+1] = (short)((pOriginRGB[idx2]>>16 ) & 0xff);  
		                arrayG[i*4+1] = (short)((pOriginRGB[idx2]>> 8 ) & 0xff);  
		                arrayB[i*4+1] = (short)( pOriginRGB[idx2]      & 0xff);
			            arrayR[i*4+2] = (short)((pOriginRGB[idx3]>>16 ) & 0xff);  
		                arrayG[i*4+2] = (short)((pOriginRGB[idx3]>> 8 ) & 0xff);  
		                arrayB[i*4+2] = (short)( pOriginRGB[idx3]      & 0xff);
			            arrayR[i*4+3] = (short)((pOriginRGB[idx4]>>16 ) & 0xff);  
		                arrayG[i*4+3] = (short)((pOriginRGB[idx4]>> 8 ) & 0xff);  
		                arrayB[i*4+3] = (short)( pOriginRGB[idx4]      & 0xff);
		            }	
		            // The centre is stored once more at index 4r, which is the last entry the
		            // median sees.
		            arrayR[nRadius*4] = (short)((pOriginRGB[idx]>>16 ) & 0xff);  
		            arrayG[nRadius*4] = (short)((pOriginRGB[idx]>> 8 ) & 0xff);  
		            arrayB[nRadius*4] = (short)( pOriginRGB[idx]      & 0xff);
		            // Each channel takes its own median, so the output color can mix channels from
		            // different samples. Alpha is forced opaque.
		            pResultRGB[idx] =  (0xff000000 | 
				                                (FindMedian(arrayR, nArraySize-1, nThreshold)<<16) | 
				                                (FindMedian(arrayG, nArraySize-1, nThreshold)<<8) | 
				                                (FindMedian(arrayB, nArraySize-1, nThreshold)));
                    
                }
	        }
        }
    }

    /**
     * <pre>
     * 원본 Quarter Scale 이미지의 Median Cross 처리된 이미지
	 * Quarter Scale Color Image에 대한 Median Cross Image 
	 * 
     * 중간값 필터링
     * </pre>
     *
     * @param qcolorimg, resultcolorimg, 
     */
    public void MedianCrossColor_Quarter(Image qcolorimg, Image maskimg, Image resultcolorimg, int nRadius,  int nThreshold)
    {
	    int px, py, nWidth, nHeight, ex, ey;
	    int		i,j,k=0,idx, nArraySize, nOArraySize;
	    short[]  arrayR, arrayG, arrayB;

	    int    pQuarterRGB[];
	    int    pResultRGB[];	    	
        short[]  pMaskPixels;

        // The loops run at the mask's resolution. The quarter image is read at half that width and
        // height, and w2 is its row stride.
        nWidth = maskimg.mWidth;
        nHeight = maskimg.mHeight;
	
	    nArraySize = nRadius*4 + 1;
	    arrayR = new short[nArraySize];
        arrayG = new short[nArraySize];
        arrayB = new short[nArraySize];
	
	    pQuarterRGB = qcolorimg.mpRGB;
	    pResultRGB = resultcolorimg.mpRGB;	        
        pMaskPixels = maskimg.mpGray;

	    int[] dirx = new int[nArraySize];
	    int[] diry = new int[nArraySize];	

	    k=0;
	    // Offsets run from 1 to nRadius-1 in four directions, and the centre is added last, so k =
	    // 4*(nRadius-1)+1. nRadius 3 gives 9 offsets.
	    for(i=1;i<nRadius;i++){
		    dirx[k] = -i; diry[k] = 0; k++;
		    dirx[k] = i; diry[k] = 0; k++;
		    dirx[k] = 0; diry[k] = -i; k++;
		    dirx[k] = 0; diry[k] = i; k++;
	    }
	    dirx[k] = 0; diry[k] = 0; k++;				// 현재 픽셀
	    int w2;
        for(j=0;j<nHeight;j++)
        {
	        for(i=0;i<nWidth;i++)
	        {
		        idx = i + j*nWidth;
		        if(pMaskPixels[idx] == 0)
		        {
			        // The full-resolution pixel (i, j) maps to (i/2, j/2) in the half-size image.
			        ex = i/2; ey = j/2;
			        nOArraySize = k;
			        w2 = nWidth/2;
			        for(int m = 0; m<k; m++)
			        {
				        px = ex + dirx[m]; py = ey + diry[m];
				        // Neighbours outside the half-size image are dropped, and nOArraySize
				        // counts down so that the median uses only the samples that were kept.
				        if(px>=0 && px<nWidth/2 && py>=0 && py<nHeight/2)
				        {
					        short r, g, b;
					        r = (short)((pQuarterRGB[py*w2+px]>>16) & 0xff);
					        g = (short)((pQuarterRGB[py*w2+px]>>8) & 0xff);
					        b = (short)(pQuarterRGB[py*w2+px] & 0xff);
					        // f is m minus the number of samples dropped so far, which packs the
					        // kept samples at the front of the arrays. If offset 0 was dropped,
					        // offset 1 goes to slot 0.
					        int f = m - (k - nOArraySize);
					        arrayR[f] = r;
					        arrayG[f] = g;
					        arrayB[f] = b;
				        }
				        else
				        {
					        nOArraySize--;	
				        }
			        }
			        // The result is written at full resolution. Only mask-0 pixels change, and all
			        // other result pixels keep their previous values.
			        pResultRGB[idx] = (0xff000000 | 
						                    (FindMedian(arrayR, nOArraySize, nThreshold)<<16) | 
						                    (FindMedian(arrayG, nOArraySize, nThreshold)<<8) | 
						                    (FindMedian(arrayB, nOArraySize, nThreshold)));
		        }
	        }
        }
    }
    

    /**
     * <pre>
     * Unsharp Mask Filtering
     * 
     * 축소한 이미지에 평균값 필터를 적용해 low pass 이미지를 구하고 원래 크기로 되돌린 후
     * 원본과 가중치를 곱한 형태로 뺄셈을 수행
     * 
     * fa 처리 지수 (0.01 ~ 0.99)
     * </pre>
     * 
     * @param grayimg
     * @param resultimg
     */
	public void UnsharpMF(Image grayimg, Image resultimg, float fa)
	{
		int width, height, width2, height2;
		double dscaling;

		width = grayimg.mWidth;
		height = grayimg.mHeight;

		Image pLowpassImage = new Image(); // unsharp filtering 사용시
		Image pResizedImage2 = new Image();
		
		// lowpass filter를 위한 scaled 이미지 생성
		dscaling = 0.25;
		// The low-pass work runs at a quarter of each dimension. 640x480 becomes 160x120.
		width2 = (int)(width*dscaling);
		height2 = (int)(height*dscaling);
		
		Image pResizedImage = new Image();
		pResizedImage.CreateImage(width2, height2, true);
		
		// The zoom is given as the exact ratio of the target size to the source size, so Scaling
		// fills the whole resized buffer.
		Scaling(grayimg, pResizedImage, (double)width2/width, (double)height2/height, true);
		// The low-pass image takes the shape of the reduced image, so the averaging steps can
		// alternate between the two buffers.
		pLowpassImage.CreateFromImage(pResizedImage);
		// lowpass filter 처리 3번
		AverageFilter(pResizedImage, pLowpassImage, 3, 3);
		// Three averaging passes alternate between the two buffers, and the final 7x7 pass leaves
		// the smoothed result in pLowpassImage.
		AverageFilter(pLowpassImage, pResizedImage, 3, 3);
		AverageFilter(pResizedImage, pLowpassImage, 7, 7);
		
		// A full-size buffer is prepared so the blurred image can be scaled back up to the
		// original dimensions.
		pResizedImage2.CreateFromImage(grayimg);
		Scaling(pLowpassImage, pResizedImage2, (double)width/width2, (double)height/height2, true);

		
		// Clamping fa to 0.01..0.99 keeps 1-fa away from zero in the weights below.
		if(fa < 0.01) fa = (float)0.01;
		else if(fa > 0.99) fa = (float)0.99;

		// a = 0.9/(1-fa) and b = 0.9*fa/(1-fa), so a - b is always 0.9. With fa 0.5 this gives
		// 1.8*orig - 0.9*blur, which turns a flat area of 100 into 90 and boosts edges where orig
		// differs from blur.
		SubImages(grayimg, pResizedImage2, resultimg, (float)(0.9/(1.0F-fa)), (float)(0.9*fa/(1.0F-fa)) );
	}
	
    /**
     * <pre>
     * 두개의 그레이 이미지에 대하여 빼기
     * Subtract one from the other with general multipliers a and b.
     * Pre: grayimg and grayimg2 are the same types.
     * </pre>
     * 
     * @param grayimg, grayimg2
     * @param resultimg
     * @param a, b
     */
    public void SubImages(Image grayimg, Image grayimg2, Image resultimg, float a, float b )
    {
        short[]	pPixels, 
	    pPixels2,
	    presultpxl;	

        int x, width;
	
        pPixels = grayimg.mpGray;
        pPixels2 = grayimg2.mpGray;
        presultpxl = resultimg.mpGray;
	
        // The first image's mArea sets the length, and the other two buffers must be at least as
        // long.
        width = grayimg.mArea;

        for(x=0;x<width;x++)
        {
	        // MINMAX clamps a*p1 - b*p2 to 0..255. With a 1.8, b 0.9, p1 200 and p2 100, it stores
	        // 270, clamped to 255.
	        presultpxl[x] = MINMAX( a * pPixels[x] - b * pPixels2[x] );
        }
    }
    
    /**
     * <pre>
     * 이미지 영역 판단 MINMAX 처리
     * </pre>
     * 
     * @param a
     * @return MIN, MAX
     */
	public short MINMAX(double a)	// 0~255 범위를 넘지 않게 한다.
	{
		// Values are clamped to 0..255, and the short cast then truncates toward zero, so 12.7
		// becomes 12.
		if(a<0) a=0;
		else if(a>255) a=255;
		return((short)a);
	}

    /**
     * <pre>
     * Gray 이미지 중간값 필터링 처리
     * </pre>
     *
     * @param grayimg, resultimg
     */
    public void Median(Image grayimg, Image resultimg, int msizex, int msizey)
    {
        int x, y, i, j, ex, ey, px,
        nwidth,nheight;
        short[] pOrgPixels;
        short[] pResultPixels;

        // The buffer is large enough for the (2*ex+1)*(2*ey+1) window. A 3x3 mask needs 9 entries
        // out of 16.
        short[] pArray = new short[(msizex + 1) * (msizey + 1)];
        
        ex = msizex / 2;
        ey = msizey / 2;

        pOrgPixels = grayimg.mpGray;
        pResultPixels = resultimg.mpGray;
        
        nwidth = grayimg.mWidth;
        nheight = grayimg.mHeight;
		// The copy gives the border pixels outside the window radius their original values.
		System.arraycopy(pOrgPixels, 0, pResultPixels, 0, pOrgPixels.length);
        
        for (y = ey; y < nheight - ey; y++) 
        {
	        for (x = ex; x < nwidth - ex; x++) 
	        {
	            px = 0;
	            for (j = 0 - ey; j <= ey; j++) 
	            {
		            for (i = 0 - ex; i <= ex; i++) 
		            {
		                pArray[px] = pOrgPixels[(x + i) + (y + j) * nwidth];
			            px++;
		            }
	            }
	            // The count msizex*msizey matches the samples gathered when the sizes are odd.
	            pResultPixels[y * nwidth + x] = FindMedian(pArray, msizex * msizey, 0);
	        }
        }
    }

    /**
     * <pre>
     * Otsu Thresholding을 통해 feature(이진) 임계값 반환
     * 
     * 클래스 간 분산이 최대가 되는 임계값 반환
     * </pre>
     * 
     * @param grayimg
     * @return thresh (Threshold Value)
     */
    public short GetOtsuThreshold(Image grayimg)
    {
	    short[] src = grayimg.mpGray;
	    int width, height, i;
	    int			ntot;
	    short thresh;
	    float  m, q1, q2, m1, m2, cost, cost_max;
	    float[] hist = new float[256], chist = new float[256], cxhist = new float[256];
	    
	    width = grayimg.mWidth;        
        height = grayimg.mHeight;
        
        ntot = width * height;
	    thresh = 0;
	    cost_max = 0L;
	    
	    for(i=0;i<ntot;i++){
		    // Pixel values index the histogram directly, so they must lie in 0..255.
		    hist[src[i]] += 1.0;
	    }
	    for(i=0;i<256;i++)
        {
            hist[i] = hist[i]/(float)ntot;
        }
	    
	    // chist accumulates probability, and cxhist accumulates value times probability. m is
	    // therefore the mean of the whole image.
	    chist[0] = hist[0];
	    cxhist[0] = 0;
	    for(i=1;i<256;i++){
		    chist[i] = chist[i-1] + hist[i];
		    cxhist[i] = cxhist[i-1]+(float)i*hist[i];
	    }
	    m = cxhist[256-1];
	    for(i=0;i < 256;i++){
		    // Thresholds below the first occupied level are skipped, because that class would be
		    // empty.
		    if(chist[i] == 0) continue;
		    q1 = chist[i];
		    q2 = 1.0F - q1;
		    // Once everything lies at or below i, the upper class is empty, and the best threshold
		    // found so far is returned.
		    if(q2 == 0)
			    return( thresh );
		    m1 = cxhist[i] / q1;
		    m2 = (m - cxhist[i]) / q2;
		    // Between-class variance q1*q2*(m1-m2)^2. Half the pixels at 50 and half at 150 give
		    // 0.25*100^2 = 2500 at the split between them.
		    cost = (float)q1*q2*(m1-m2)*(m1-m2);
		    // The strict comparison keeps the first of equal maxima. A constant image never raises
		    // cost_max and returns 0.
		    if(cost_max < cost){
			    cost_max = cost;
			    thresh = (short)i;
		    }
	    }
	    
	    return( thresh );
    }

    /**
     * <pre>
     * 적응 이진 feature(Threshold Value) 생성
     * GetOtsuThreshold 이 적용된 Threshold 사용
     * </pre>
     * 
     * @param grayimg
     * @param resultimg
     * @param nOffset
     * @return thres(Threshold Value)
     */
    public short OtsuThreshold(Image grayimg, Image resultimg, int nOffset)
    {
        short[] src = grayimg.mpGray;
        short[] dst = resultimg.mpGray;
        int 		i, width, height, ntot;
        short thresh;

        width = grayimg.mWidth;        
        height = grayimg.mHeight;
        ntot = width * height;
	    
        thresh = GetOtsuThreshold(grayimg);
        // The offset shifts the Otsu threshold before it is applied. Otsu 120 with offset -10
        // binarizes at 110, and 110 is the value returned.
        thresh += nOffset;
        
        for(i=0;i<ntot;i++){
	        // Pixels at or above the threshold become 255, and those below become 0.
	        if(src[i] >= thresh)
		        dst[i] = 255;
	        else
		        dst[i] = 0;
        }
        
        return( thresh );
    }
	
    /**
     * <pre>
     * 두 color를 alpha 비율로 섞고 offset을 더하여 
     * 생성한 color 변환
     * </pre>
     * 
     * @param clr1, clr2, offset
     * @return 
     */
    public int BlendColor(int clr1, int clr2, float alpha, int offset)
    {
	    short  R, G, B;
	    
	    // Per channel, alpha*c1 + (1-alpha)*c2 is truncated, the offset is added, and MINMAX
	    // clamps the result. Red 200 and 100 with alpha 0.25 gives 125, and offset 10 gives 135.
	    R = MINMAX( (int)(Image.GetRValue(clr1) * alpha + Image.GetRValue(clr2) * (1.0f - alpha)) + offset );
	    G = MINMAX( (int)(Image.GetGValue(clr1) * alpha + Image.GetGValue(clr2) * (1.0f - alpha)) + offset );
	    B = MINMAX( (int)(Image.GetBValue(clr1) * alpha + Image.GetBValue(clr2) * (1.0f - alpha)) + offset );
	    
	    return Image.GetRGBValue( R, G, B );
    }

    /**
     * <pre>
     * 다크서클 및 주름 RGB 색 생성
     * </pre>
     * 
     * 
     * @param grayimg, resultcolorimg, nThreshold
     * @return bleft (x=20 위치의 누적값이 x=width-20 위치보다 작지 않으면 true)
     */
    public boolean BlendColorImageWrinkle(Image grayimg, Image resultcolorimg, short nThreshold)
    {
	    // A negative offset splits the dark range into a band just under the threshold, (T-20, T),
	    // and everything at or below T-20.
	    int    noffset = -20;
	    short[] src;
        int[] dst;
        int width, height, x, y, nSum, idx;
        short r,g,b;

        src = grayimg.mpGray;
        dst = resultcolorimg.mpRGB;
        
        width = grayimg.mWidth;
        height = grayimg.mHeight;
	    
        float[] pPDF = new float[width];

	    // Columns are summed separately, skipping a 3-pixel border. pPDF holds one weighted
	    // darkness total per column, and columns outside the scan stay 0.
	    for(x=3;x<width-3;x++){
		    nSum = 0;
		    for(y=3;y<height-3;y++){
			    idx = x + y*width;
                // The current color is read back from the result image, so this method tints
                // whatever the result image already holds.
                r = (short)((dst[idx]>>16)& 0xff);   
                g = (short)((dst[idx]>>8)& 0xff);   
                b = (short)( dst[idx]& 0xff);
			    if(src[idx] < nThreshold && src[idx] > nThreshold + noffset){
				    // A band pixel adds 255-v to the column total. With T = 120, v = 110 adds 145,
				    // and the pixel gets red +50, green -10 and blue -10, each clamped.
				    nSum += 1*(255 - src[idx]);
				    r = MINMAX(r+50);
				    g = MINMAX(g-10);
				    b = MINMAX(b-10);
				    dst[idx] = (0xff000000 | (r<<16) | (g<<8) | b);
			    }
			    else if(src[idx] <= nThreshold + noffset){
				    // Darker pixels are weighted by level: below 0x50 by 40, below 0x5a by 30,
				    // below 0x64 by 20, and otherwise by 5. v = 70 adds 40*185 = 7400.
				    if(src[idx] < 0x50) nSum += 40*(255 - src[idx]);
				    else if(src[idx] < 0x5a) nSum += 30*(255 - src[idx]);
				    else if(src[idx] < 0x64) nSum += 20*(255 - src[idx]);
				    else nSum += 5*(255 - src[idx]);
				    r = MINMAX(r+30);
				    b = MINMAX(b-10);
				    dst[idx] = (0xff000000 | (r<<16) | (g<<8) | b);
			    }
		    }
		    pPDF[x] = nSum;
	    }

	    boolean bleft = true;
        // Only columns 20 and width-20 are compared, so width must be at least 21. bleft stays
        // true unless the right-hand total is larger.
        if(pPDF[width-20] > pPDF[20]) bleft = false;
	    return bleft;
    }
    
    /**
     * <pre>
     * pore RGB Blending with Threshold
     * </pre>
     *
     */
    public void BlendColorImagePoreInnisfree(Image grayimg, Image resultcolorimg, short nThreshold, int color)
    {
	    short[] src;
        int[] dst;
        int		x, y, idx, width, height;
        src = grayimg.mpGray;
        dst = resultcolorimg.mpRGB;
        
        width = grayimg.mWidth;
        height = grayimg.mHeight;
	    
	    // Every pixel at or below the threshold is overwritten with the given color, except in a
	    // 3-pixel border. Pixels above the threshold keep what the color image held.
	    for(x=3;x<width-3;x++){
		    for(y=3;y<height-3;y++){
			    idx = x + y*width;
                if(src[idx] <= nThreshold){
				    dst[idx] = color;
			    }
		    }
        }
    }

    /**
     * <pre>
     * wrinkle RGB Blending with Threshold, like dark circle
     * </pre>
     *
     * @param grayimg, resulcolorimg, nThreshold
     * @return bleft (x=20 위치의 누적값이 x=width-20 위치보다 작지 않으면 true)
     */
    public boolean BlendColorImageWrinkleNivea(Image grayimg, Image resultcolorimg, short nThreshold)
    {
	    int    noffset = -20;
	    short[] src;
        int[] dst; 
        int		x, y, idx, width, height;
        int     nSum=0;
        src = grayimg.mpGray;
        dst = resultcolorimg.mpRGB;
        
        width = grayimg.mWidth;
        height = grayimg.mHeight;
	    
        float[] pPDF = new float[width];
        
	    for(x=3;x<width-3;x++){
		    nSum = 0;
		    for(y=3;y<height-3;y++){
			    idx = x + y*width;
			    // The column totals and the two darkness bands match BlendColorImageWrinkle. Here
			    // both bands are painted with one fixed opaque color instead of being tinted.
			    if(src[idx] < nThreshold && src[idx] > nThreshold + noffset){
				    nSum += 1*(255 - src[idx]);

                    dst[idx] = 0xff4174c6;

			    }
			    else if(src[idx] <= nThreshold + noffset){
				    if(src[idx] < 0x50) nSum += 40*(255 - src[idx]);
				    else if(src[idx] < 0x5a) nSum += 30*(255 - src[idx]);
				    else if(src[idx] < 0x64) nSum += 20*(255 - src[idx]);
				    else nSum += 5*(255 - src[idx]);

                    dst[idx] = 0xff4174c6;

			    }
		    }
		    pPDF[x] = nSum;
	    }

        boolean bleft = true;
        // Columns 20 and width-20 need a width of at least 21. The result is false only when the
        // right-hand total is larger.
        if(pPDF[width-20] > pPDF[20]) bleft = false;

	    return bleft;
    }

    /**
     * <pre>
     * wrinkle RGB Blending with Threshold, like dark circle
     * </pre>
     *
     * @param grayimg, resultcolorimg, nThreshold
     * @return bleft (x=20 위치의 누적값이 x=width-20 위치보다 작지 않으면 true)
     */
    public boolean BlendColorImageWrinkleInnisfree(Image grayimg, Image resultcolorimg, short nThreshold)
    {
	    int    noffset = -20;
	    short[] src;
        int[] dst; 
        int		x, y, idx, width, height;
        int     nSum=0;
        src = grayimg.mpGray;
        dst = resultcolorimg.mpRGB;
        
        width = grayimg.mWidth;
        height = grayimg.mHeight;
	    
        float[] pPDF = new float[width];
        
	    for(x=3;x<width-3;x++){
		    nSum = 0;
		    for(y=3;y<height-3;y++){
			    idx = x + y*width;
			    // Band pixels add to the column total but are not painted.
			    if(src[idx] < nThreshold && src[idx] > nThreshold + noffset){
				    nSum += 1*(255 - src[idx]);
			    }
			    else if(src[idx] <= nThreshold + noffset){
				    if(src[idx] < 0x50) nSum += 40*(255 - src[idx]);
				    else if(src[idx] < 0x5a) nSum += 30*(255 - src[idx]);
				    else if(src[idx] < 0x64) nSum += 20*(255 - src[idx]);
				    else nSum += 5*(255 - src[idx]);

                    // Only pixels at or below T-20 are painted, and they become opaque black.
                    dst[idx] = 0xff000000;

			    }
		    }
		    pPDF[x] = nSum;
	    }

        boolean bleft = true;
        // The same two-column comparison is used as in the other wrinkle methods.
        if(pPDF[width-20] > pPDF[20]) bleft = false;

	    return bleft;
    }

    /**
     * <pre>
     * CDF(누적분포)데이터를 이용한 Threshold값을 return
     * </pre>
     *
     * @param grayimg, dpercent(외부에서 설정한 비율값)
     * @return nThreshold
     */
    public short GetThresholdCDF(Image grayimg, double dpercent)
    {
	    short[] src = grayimg.mpGray;
	    int		i, width, height;  
	    double		d;
	    short nThreshold;
	    int ntot;
	    double[]  hist = new double[256];
	    double[]  chist= new double[256];
	    
	    width = grayimg.mWidth;        
        height = grayimg.mHeight;
        
        ntot = width*height;
	    // 128 is returned when the cumulative share never exceeds the requested fraction, for
	    // example with dpercent 100 or more.
	    nThreshold = 128;

	    for(i=0;i<ntot;i++){
		    // Pixel values index the histogram directly, so they must lie in 0..255.
		    hist[src[i]] += 1.0;
	    }
	    for(i=0;i<256;i++){
		    hist[i] = hist[i]/(double)ntot;
        }

	    // get CDF 
	    chist[0] = hist[0];
	    // A percentage of 30 becomes the fraction 0.3.
	    d = dpercent/100; // calculate percent
	    for(i=1;i<256;i++){
		    chist[i] = chist[i-1] + hist[i];
            // The first level from 1 upward whose cumulative share exceeds d is returned, so level
            // 0 is never chosen. Setting i to 256 ends the loop.
            if(d < chist[i]){
                nThreshold = (short)i;
                i = 256;
            }
	    }
	    
	    return( nThreshold );
    }

    /**
     * <pre>
     * CDF(누적 분포) 이미지 생성
     * </pre>
     * 
     * @param grayimg, resultimg, dpercent(외부에서 설정한 비율값)
     * @return nThreshold (CDF Threshold Value)
     */
    public short ThresholdCDF(Image grayimg, Image resultimg, double dpercent)
    {
        short nThreshold;

        // The CDF threshold is passed to ThresholdImage, so pixels below it become 0 and all
        // others 255.
        nThreshold = GetThresholdCDF(grayimg, dpercent);
        ThresholdImage(grayimg, resultimg, nThreshold);
        
        return( nThreshold );
    }

    /**
     * <pre>
     * Median Cross GrayImage 처리
     * 중간값 필터링
     * </pre>
     */
    public void MedianCross(Image grayimg, Image maskimg, Image resultimg, int nRadius, int nThreshold)
    {
	    int             x, y, i, nArraySize, nWidth, nHeight;
	    short[] array;

	    short[] pPixels;
	    short[] pResult;
	    short[] pMaskPixels;

        // The array holds 4r+2 entries, but only indices 0..4r are filled, and the median uses the
        // first 4r+1 of them.
        nArraySize = nRadius*4 + 2;
	
        nWidth = grayimg.mWidth;
        nHeight = grayimg.mHeight;
	    array = new short[nArraySize];
	
	    pPixels = grayimg.mpGray;
	    pResult = resultimg.mpGray;	
	    pMaskPixels = maskimg.mpGray;
		// The copy gives pixels outside the mask, and the border of width nRadius, their original
		// values.
		System.arraycopy(pPixels, 0, pResult, 0, pPixels.length);
	    
	    for(y=nRadius;y<nHeight-nRadius;y++){
		    for(x=nRadius;x<nWidth-nRadius;x++){
			    if(pMaskPixels[y*nWidth + x] == 0){
				    // Offsets run from 0 to nRadius-1 in the four directions, so the centre fills
				    // all four slots at i = 0. nRadius 2 gives the centre five times plus its four
				    // neighbours.
				    for(i=0;i<nRadius;i++){ //Filling
					    array[i*4] = pPixels[(x - i) +  y*nWidth];
					    array[i*4+1] = pPixels[(x + i) +  y*nWidth];
					    array[i*4+2] = pPixels[x +  (y-i)*nWidth];
					    array[i*4+3] = pPixels[x +  (y+i)*nWidth];
				    }
				    // The centre is stored again at the last used slot, index 4r.
				    array[nRadius*4] = pPixels[y*nWidth+x];
				    pResult[y*nWidth+x] = FindMedian(array, nArraySize - 1, nThreshold);                   

                }
            }
        }
    }

    /**
     * <pre>
     * oil binary 위치 추출
     * 주변 영역에서 0과 255 중 더 많은 값을 결과로 사용
     * </pre>
     * 
     * @param grayimg, resultimg, nbrushSize
     */
    public void OilPaintingBinary(Image grayimg, Image resultimg, int nbrushSize)
    {
        int width, height, x, y, idx, i, j;
        short[] src, dst;
        short maxIntensity;

        width = grayimg.mWidth;        
        height = grayimg.mHeight;
        // The shift halves the brush size, so brush size 5 gives a 5x5 window.
        int radius=nbrushSize >> 1;
        int[] intensities = new int[256];

        src = grayimg.mpGray;
        dst = resultimg.mpGray;
        
        for (y = radius; y < height-radius; y++) {
            for (x = radius; x < width-radius; x++) {
                // Only the counters for 0 and 255 are reset before each pixel. The input is
                // expected to hold only those two values.
                intensities[255] = intensities[0] = 0;
                idx = y*width+x;
                for (i = -radius; i <= radius; i++) {
                    for (j = -radius; j <= radius; j++) {
                        // Row offset i times width plus column offset j, added to the centre
                        // index, walks the square window.
                        intensities[src[(i*width + idx) + j]]++;
                    }
                }
                maxIntensity = 0;
                // 255 wins only if it outnumbers 0 in the window, so ties go to 0. Border pixels
                // of the result are not written here.
                if(intensities[0]<intensities[255]) {
                    maxIntensity = 255;
                }
                dst[idx] = maxIntensity;
            }
        }
    }
    
    
    /**
     * <pre>
     * grayImage 에 대한 특정 픽셀을 다른 픽셀 값으로 대체 
     * 
     * grayIamge에서 beforepixel보다 작은 픽셀을 afterpixel로 대체
     * </pre>
     *
     * @param grayimg, replacedimg, beforepixel, afterpixel
     */
    public void ReplaceImagePixel(Image grayimg, Image replacedimg, short beforepixel, short afterpixel){
    	 short[] grayImage = grayimg.mpGray;
 		 short[] replacedImage = replacedimg.mpGray;
 		 int pix;
         int frameSize = grayimg.mArea;
         
         
         for (pix=0; pix<frameSize; pix++)
         {
        	 // Only pixels strictly below beforepixel are written. All others keep what
        	 // replacedimg already held, so passing the same image twice edits it in place.
        	 if(grayImage[pix] < beforepixel) {
        		 replacedImage[pix] = afterpixel;
        	 }
         }
    }
    


}
