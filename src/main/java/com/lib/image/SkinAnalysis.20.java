package com.lib.image;
import java.util.Arrays;

public class SkinAnalysis {

	
	
	
	
	
	
	
	/**
	 * Marks pores in place. gImage is read as a mask (greater than 0 is foreground) and
	 * overwritten with level codes: 30, 60 and 90 for levels 1 to 3, plus 100 for level 4, 15 for
	 * pixels cleared near level 4 and 80 for rejected regions. Background pixels keep their input
	 * value.
	 */
	private void postPore(int gImage[], int iWidth, int iHeight)
	{
	
		int ncImage[] = new int[iWidth*iHeight];
		
		
		int deltaX[] = new int[8];
		int deltaY[] = new int[8];
        // The table order matters: entries 0 to 3 are the straight neighbours used for 4-connected
        // labelling, and entries 4 to 7 are the diagonals.
        deltaX[0]= -1; deltaY[0]=0;
        deltaX[1]=  0; deltaY[1]=-1;
        deltaX[2]=  +1; deltaY[2]= 0;
        deltaX[3]=  0; deltaY[3]=1;
        deltaX[4]=  +1; deltaY[4]=1;
        deltaX[5]=  +1; deltaY[5]=-1;
        deltaX[6]=  -1; deltaY[6]=-1;
        deltaX[7]=  -1; deltaY[7]=1;
        
		// The one-pixel border stays 0 and acts as background. Edge pixels therefore get a
		// distance of 1, and the passes need no bounds checks.
		float chamferImg[] = new float[(iWidth+2)*(iHeight+2)];
		int chamferImg2[] = new int [iWidth*iHeight];
		
		
		
    	Arrays.fill(chamferImg, 0);
    	// distance thresholds for the pore levels
    	float thr1 = 1.4f;
    	float thr2 = 2.4f;
    	int i,j;
    	for (j = 0 ; j < iHeight; j++){
    		
    		for (i = 0 ; i < iWidth; i++){
    			int index = i+j*iWidth;
    			if (gImage[index] > 0)
    	    		chamferImg[i+1+(j+1)*(iWidth+2)] = 1000;
    			else
    				chamferImg[i+1+(j+1)*(iWidth+2)] = 0;
    			
    		}
    		
    	}
    	
    	
    /* Forward pass. */
    	for (j = 1; j <= iHeight; j++) {
    	    for (i = 1; i <= iWidth; i++) {
    	    	int index = i+(iWidth+2)*j;
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i - 1 + (iWidth+2)*j] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i + 1 + (iWidth+2)*j] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i + (j - 1)*(iWidth+2)] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i + (j+1)*(iWidth+2)] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i - 1 + (j-1) * (iWidth+2)] + 1.4f);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i - 1 + (j+1) * (iWidth+2)] + 1.4f);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i + 1 + (j-1) * (iWidth+2)] + 1.4f);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i + 1 + (j+1) * (iWidth+2)] + 1.4f);
    	    }
    	}


    	/* Backward pass. */
    	for (j = iHeight; j > 0; j--) {
    	    for (i = iWidth; i > 0; i--) {
    	    	int index  = i+(iWidth+2)*j;
    	    	// This maps the padded position (i, j) back to (i-1, j-1) in the unpadded image.
    	    	int index2 = i-1+(j-1)*iWidth;
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i+-1+(iWidth+2)*j] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i+1+(iWidth+2)*j] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i+(j-1)*(iWidth+2)] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i+(j+1)*(iWidth+2)] + 1);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i-1+(j-1)*(iWidth+2)] + 1.4f);

    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i-1+(j+1)*(iWidth+2)] + 1.4f);

    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i+1+(j-1)*(iWidth+2)] + 1.4f);
    	    	chamferImg[index] = Math.min(chamferImg[index], chamferImg[i+1+(j+1)*(iWidth+2)] + 1.4f);
	    	    // Distances are sums of steps of 1 and 1.4. A distance of 1 or 1.4 gives level 1.
	    	    // A distance of 2 or 2.4 (one straight plus one diagonal step) gives level 2. A
	    	    // distance of 2.8 or more gives level 3.
	    	    if(chamferImg[index] > 0){
	    		      
	    			if(chamferImg[index] <= thr1){
	    	    	    ncImage[index2]=1;
	    	    	    gImage[index2]= 30;
	    	    		}
	    	    		else if(chamferImg[index] <= thr2 ){
	    	    	   	    ncImage[index2]=2;
	    	    	   	    gImage[index2]= 60;
 
	    	    		}
	    	    		else{
	    	    	    	ncImage[index2]=3;
	    	    	    	gImage[index2]=90;
	    	    	    	
	    	    	    	
	    	    	    }
	    		}
				else {
					
					ncImage[index2] = 0;
					
				}	

	    	    // The distance is truncated, so 1.4 becomes 1 and 2.4 becomes 2. These truncated
	    	    // values feed the maxChamfer test.
	    	    chamferImg2[index2] = (int)chamferImg[index];
    	  }
    	}
    	
	    
	    					
	    for(j=0;j<iHeight;j++){
	        for(i=0;i<iWidth;i++){
	        	int index = i+j*iWidth;
	    
	        	//!< mark the neighbours of level-3 dots
	        	if(ncImage[index]==3){
	                for(int m=-1;m<=1;m++){
	                    for(int n=-1;n<=1;n++){
	                        if(i+m>=0 && i+m<iWidth && j+n>=0 && j+n<iHeight){
	                        	if(ncImage[i+m+(j+n)*iWidth]>0){
	                        		int intensity = gImage[i+m+(j+n)*iWidth];
	                        		// The below-100 guard stops a pixel from getting the +100
	                        		// twice when several windows overlap it.
	                        		if(intensity < 100) {
	                        				intensity += 100;
	                        				gImage[i+m+(j+n)*iWidth] = intensity;
	                        				ncImage[i+m+(j+n)*iWidth] = 4;
	                        				
	                        			}
	                        	}
	                        }
	                    }
	                }
	            }
	        }
	    }
	    int x,y,ptx,pty;
    	int ArraySize = iWidth*iHeight;
        int queueListX[] = new int[ArraySize];
        int queueListY[] = new int[ArraySize];
        int currentListX[] = new int[ArraySize];
        int currentListY[] = new int[ArraySize];
      
        int label = 1;
        
        
	    int nImage[] = new int[iWidth*iHeight];
	    
	    // Pore dot marking
        for(y=0;y<iHeight;y++){
            for(x=0;x<iWidth;x++){
            	int index = x+y*iWidth;
                 // Levels 2, 3 and 4 form the islands.
                 if(ncImage[index]>= 2){
                     nImage[index]=0;
                 } else {
                     nImage[index]=-1;
                 }
            }
         }
         // start and end are shared by every region. They are reset after each region, once the
         // queue has emptied.
         int end = 0;
         int start = end;
	    for(y=0;y<iHeight;y++)
            for(x=0;x<iWidth;x++)
        {
        	int index = x+y*iWidth;
		//!< FIND ISLAND
        	if(nImage[index]==0){//!< unlabelled pixel
        		// A pixel is labelled before it is queued, so it is queued at most once and the
        		// queue never holds more than ArraySize entries. Labels start at 1, so they never
        		// clash with the 0 and -1 markers.
        		nImage[index]=label;

                queueListX[end]=x;//!< store adjacent pixels
                queueListY[end]=y;//!< store adjacent pixels
                end++;
		//!< draw pixels
		int rCount = 0;//!< region pixel count initialization
                    currentListX[rCount]=x;
                    currentListY[rCount]=y;
                    rCount++;
                    boolean isDelete = false;

                    // The queue is circular. The wrap keeps end inside the arrays.
                    if(end == ArraySize) end=0;
		    
                    boolean isTrue =true;
                    while(isTrue)//!< search active pixels
                    {
                                ptx=queueListX[start];
                                pty=queueListY[start];
                                start++;
                                if(start == ArraySize)start=0;
                                for(int k=0;k<8;k++)
                                {
                                    if(deltaX[k]+ptx>=0 && deltaX[k]+ptx<iWidth 
                                    && deltaY[k]+pty>=0 && deltaY[k]+pty<iHeight){

                    
                                		index = deltaX[k]+ptx+(deltaY[k]+pty)*iWidth;
                                       if(nImage[index]==0){//!< unlabelled pixel
                                            nImage[index]=label;

                                            
                                            queueListX[end]=deltaX[k]+ptx;//!< store adjacent pixels
                                            queueListY[end]=deltaY[k]+pty;//!< store adjacent pixels
                                            end++;
                						//!< draw pixels
                                            currentListX[rCount]=deltaX[k]+ptx;
                                            currentListY[rCount]=deltaY[k]+pty;
                                            rCount++;
						//!< === delete the region if a level-4 pixel is nearby ===
                                            for(int m=-3;m<=3;m++){
                                                for(int n=-3;n<=3;n++){
                                                	if( (deltaX[k]+ptx+m)>=0 && (deltaX[k]+ptx+m < iWidth ) 
                                                	 && (deltaY[k]+pty+n)>=0 && (deltaY[k]+pty+n)<iHeight ){
                               
                                                    	if(ncImage[(deltaX[k]+ptx+m)+(deltaY[k]+pty+n)*iWidth]==4) isDelete = true;
                                                	}
                                                }
                                            }


                                            if(end == ArraySize)end=0;
                                        }
                                    }
                                }
			//!< trace end
                                if(start == end) isTrue = false;
                            }
                            label++;
                            end = 0;
                            start = end;
                            //!< clear the region's pixels below level 4
                            if(isDelete) 
                            {

                                for( int k=0;k<rCount;k++)
                                {
                                	index = currentListX[k]+currentListY[k]*iWidth;

                                    // Level-4 pixels survive. Only the level-2 and level-3 pixels
                                    // of a region near level 4 are cleared.
                                    if(ncImage[index]<4){
                                        gImage[index]= 15;
                                        ncImage[index]=0;
                                    }
                                }

                            }
                            
                }
            }
	    
	    
	    
	    for(y=0;y<iHeight;y++)
            for(x=0;x<iWidth;x++)
        {
        	int index = x+y*iWidth;
        	// Each surviving level-2 pixel raises its 5x5 neighbourhood, itself included. A
        	// level-2 pixel already raised to 4 earlier in the scan does not spread.
        	if(ncImage[index]== 2){
        			
        			for(int m=-2;m<=2;m++){
        	                for(int n=-2;n<=2;n++){
        	                 
        	                    if(x+m>=0 && x+m<iWidth && y+n>=0 && y+n<iHeight ){
        	                    	int index2= x+m+(y+n)*iWidth;
        	                    	if(ncImage[index2]>0){
        	                    		int intensity = gImage[index2];
        	                    		if(intensity < 100) {
        	    	                    		intensity += 100;
        	    	                    		gImage[index2] = intensity;
        	    	                    		ncImage[index2] = 4;
        	    	                    		
        	    	                    	}
        	                    	}
        	                       
        	                        
        	                    }
        	                }
        	            }
        }
        	    
        }
        
        
        
        for(y=0;y<iHeight;y++){
            for(x=0;x<iWidth;x++){
            	int index = x+y*iWidth;
                 // After the level-2 spread, only level-4 pixels are labelled again.
                 if(ncImage[index]>= 4){
                     nImage[index]=0;
                 } else {
                     nImage[index]=-1;
                 }
            }
         }
	    
	    
	    
	    end = 0;
        start = end;

    for(y=0;y<iHeight;y++)
    	for(x=0;x<iWidth;x++)
    {
    	int index = x+y*iWidth;
    	if(nImage[index]==0){//!< unlabelled pixel
    		nImage[index]=label;

            queueListX[end]=x;//!< store adjacent pixels
            queueListY[end]=y;//!< store adjacent pixels
            end++;
    		//!< draw pixels
			int rCount = 0;//!< region pixel count initialization
                currentListX[rCount]=x;
                currentListY[rCount]=y;
                rCount++;
			boolean isDelete = false;

                if(end == ArraySize) end=0;
                boolean isTrue =true;
		    
                while(isTrue)//!< search active pixels
                {
                            ptx=queueListX[start];
                            pty=queueListY[start];
                            start++;
                            if(start == ArraySize)start=0;
                            // Only the first four delta entries are used, so this labelling is
                            // 4-connected. Those entries must stay left, up, right and down.
                            for(int k=0;k<4;k++)
                            {
                                if(deltaX[k]+ptx>=0 && deltaX[k]+ptx<iWidth 
                                && deltaY[k]+pty>=0 && deltaY[k]+pty<iHeight){

		                    
                                	index = deltaX[k]+ptx+(deltaY[k]+pty)*iWidth;
                                   if(nImage[index]==0){//!< unlabelled pixel
                                        nImage[index]=label;


                                        queueListX[end]=deltaX[k]+ptx;//!< store adjacent pixels
                                        queueListY[end]=deltaY[k]+pty;//!< store adjacent pixels
                                        end++;
						//!< draw pixels
                                        currentListX[rCount]=deltaX[k]+ptx;
                                        currentListY[rCount]=deltaY[k]+pty;
                                        rCount++;


                                        if(end == ArraySize)end=0;
                                    }
                                }
                            }
						//!< trace end
		                    if(start == end)
                                        isTrue = false;
                        }
                        label++;
                        end = 0;
                        start = end;
					//!< keep only regions that are large and not too elongated or thin
                        
                        if(!isDelete && rCount > 5)
                        {

                            int maxChamfer = 0;
                            float maxDiff = 0.0f;
                            int CenterX = 0;
                            int CenterY = 0;

                                for( int k=0;k<rCount;k++)
                                {
                                    CenterX += currentListX[k];
                                    CenterY += currentListY[k];
                                }

                            // The centroid is truncated to whole pixels.
                            CenterX /= rCount;
                            CenterY /= rCount;


                                for( int k=0;k<rCount;k++)
                                {
                                	index = currentListX[k]+currentListY[k]*iWidth;
                                    if(chamferImg2[index]> maxChamfer)
                                        maxChamfer = chamferImg2[index];

                                    float diff = 
                                    (float)Math.sqrt( (CenterX-currentListX[k])*(CenterX-currentListX[k])+ (CenterY-currentListY[k])*(CenterY-currentListY[k]) );
                                    if(diff > maxDiff)
                                        maxDiff = diff;
                                }

                            // A region is dropped only when both tests hold. Example: with rCount
                            // 9, sqrt gives 3 and (3+1)/2 gives 2, so the region goes if maxDiff
                            // is above 2.7 and no pixel has a truncated distance of 2 or more.
                            if(maxDiff+0.3f > Math.sqrt((float)rCount) && ((int)Math.sqrt((float)rCount)+1)/2 > maxChamfer) isDelete = true;
                        } else isDelete = true;


                        if(isDelete){
                           for( int k=0; k<rCount; k++)
                            {
                            	index = currentListX[k]+currentListY[k]*iWidth;
                                gImage[index] = 80;
                                ncImage[index]=0;
                            }
                        }
            
			
			
                        }
    
        }
	    
	    

	}
	
	
	
   
    /**
     * Labels 8-connected components of iImage greater than 0. In each component it counts the
     * pixels that are nonzero in oImage. If that count never exceeds nSize, those pixels are
     * zeroed in oImage.
     */
    private void sizeFilter(int iImage[], int oImage[], int nSize, int iWidth, int iHeight){
       
        int x, y;
        
        
       int dirX[] = new int[8];
       int dirY[] = new int[8];
       dirX[0]= -1; dirY[0]=0;
       dirX[1]=  0; dirY[1]=-1;
       dirX[2]=  +1; dirY[2]= 0;
       dirX[3]=  0; dirY[3]=1;
       dirX[4]=  +1; dirY[4]=1;
       dirX[5]=  +1; dirY[5]=-1;
       dirX[6]=  -1; dirY[6]=-1;
       dirX[7]=  -1; dirY[7]=1;

        int nImage[] = new int[iWidth*iHeight];
        
        int ArraySize = iWidth*iHeight;

        int queueListX[] = new int[ArraySize];
        int queueListY[] = new int[ArraySize];
        int currentListX[] = new int[ArraySize];
        int currentListY[] = new int[ArraySize];
        int label = 1;
               
        for(y=0;y<iHeight;y++){
            for(x=0;x<iWidth;x++){
            	int index = x+y*iWidth;
                 if(iImage[index]> 0){
                     nImage[index]=0;
                 } else {
                     nImage[index]=-1;
                 }
            }
         }
        int end = 0;
        int start = end;
       
        for(y=0;y<iHeight;y++)
        	for(x=0;x<iWidth;x++)
            {
        	int index = x+y*iWidth;
        	if(nImage[index]==0){//!< unlabelled pixel
            		nImage[index]=label;

                    queueListX[end]=x;//!< store adjacent pixels
                    queueListY[end]=y;//!< store adjacent pixels
                    end++;
            		//!< draw pixels
    			int rCount = 0;//!< region pixel count initialization
                    // The seed is listed and counted whether or not oImage is nonzero there, so it
                    // is zeroed too when the region is small.
                    currentListX[rCount]=x;
                    currentListY[rCount]=y;
                    rCount++;
    			// This stays true while the region is still small enough to be cleared.
    			boolean isSizeUp = true;
               
                    if(end == ArraySize) end=0;
                    boolean isTrue =true;
    		    
                while(isTrue)//!< search active iPixels
                {
                               int ptx=queueListX[start];
                               int pty=queueListY[start];
                               start++;
                                if(start == ArraySize)start=0;
                               for(int k=0;k<8;k++)
                               {
                                   if(dirX[k]+ptx>=0 && dirX[k]+ptx<iWidth 
                                   && dirY[k]+pty>=0 && dirY[k]+pty<iHeight){

    		                    
                                   		index = dirX[k]+ptx+(dirY[k]+pty)*iWidth;
                                          if(nImage[index]==0){//!< unlabelled pixel
                                           nImage[index]=label;


                                           queueListX[end]=dirX[k]+ptx;//!< store adjacent pixels
                                           queueListY[end]=dirY[k]+pty;//!< store adjacent pixels
                                           end++;
    						//!< draw pixels
                                           if(oImage[index] != 0){
                                        	   currentListX[rCount]=dirX[k]+ptx;
                                        	   currentListY[rCount]=dirY[k]+pty;
                                               rCount++;
                                           }

                                           // The check runs only when a neighbour is added. A lone
                                           // seed therefore always leaves isSizeUp true.
                                           if(rCount > nSize) isSizeUp = false;
                                       
                                           

                                           if(end == ArraySize)end=0;

                                       }

                                   }
                               }
    						//!< trace end
    		            
                                if(start == end) isTrue = false;
                           }
                            label++;
                            end = 0;
                          start = end;
                        
                        // regions with at most nSize marked pixels are cleared
                        if(isSizeUp){
                           for( int k=0; k<rCount; k++)
                            {
                               index = currentListX[k]+currentListY[k]*iWidth;
                               oImage[index] = 0;
                            }
                        }
             
    		
    		
                            }
        
            }
        
	}
        
        
        /**
         * Halves sImage, which is 2*iWidth wide, by averaging each 2x2 block. Integer division
         * truncates: 10, 11, 12 and 13 give 46/4 = 11.
         */
        private void reSize_Linear(int[] sImage , int rImage[], int iWidth, int iHeight) {
    		int swidth= iWidth*2;
    		int x,y;
    		int topLeft,topRight,bottomLeft,bottomRight;
    	
    		
    		for(y=0;y<iHeight;y++){
    			for(x=0;x<iWidth;x++){

    			 topLeft =sImage[(x*2)+ (y*2)*swidth];
                 topRight =sImage[(x*2)+1 +(y*2)*swidth];
                 bottomLeft =sImage[(x*2) + (y*2+1)*swidth];
                 bottomRight =sImage[(x*2)+1 + (y*2+1)*swidth];
                 rImage[y*iWidth+x] = (topLeft+topRight+bottomLeft+bottomRight)/4;
    		}
    		}
    	}
        
        /**
         * Nearest-neighbour doubling of a gray image iWidth/2 wide into grey RGB. Each source
         * pixel fills a 2x2 block.
         */
        private void reSize_3D (Image p3DImage,Image p3DImage2){
        	int iWidth = p3DImage.mWidth;
            int iHeight = p3DImage.mHeight;
            int swidth= iWidth/2;
            int i,j;

                

            for(j=0;j<iHeight;j++){
                for(i=0;i<iWidth;i++){

                    int Value = p3DImage2.mpGray[(i/2)+(j/2)*swidth];
                    p3DImage.mpRGB[j*iWidth+i] = Image.GetRGBValue(Value,Value,Value) ;

				}
			}

		
    	}
        
        /**
         * Same doubling as reSize_3D, but gray to gray.
         */
        private void reSize_3D_2 (Image p3DImage,Image p3DImage2){
        	int iWidth = p3DImage.mWidth;
            int iHeight = p3DImage.mHeight;
            int swidth= iWidth/2;
            int i,j;

                

            for(j=0;j<iHeight;j++){
                for(i=0;i<iWidth;i++){
                    p3DImage.mpGray[j*iWidth+i] = p3DImage2.mpGray[(i/2)+(j/2)*swidth];
				}
			}

		
    	}
        
        /**
         * Averages 2x2 blocks into an image half as wide. When the width or height is odd, the
         * last column or row is skipped.
         */
        private void reSize_3D_Reduce (Image p3DImage,Image p3DImage2){

        	int iWidth = p3DImage.mWidth;
            int iHeight = p3DImage.mHeight;
            int swidth= iWidth/2;
            int i,j;

                

            for(j=0;j<iHeight/2;j++){
                for(i=0;i<iWidth/2;i++){

                    int value = p3DImage.mpGray[(i*2)+(j*2)*iWidth];
                    value += p3DImage.mpGray[(i*2)+1 +(j*2)*iWidth];
                    value += p3DImage.mpGray[(i*2) + (j*2+1)*iWidth];
                    value = (value+p3DImage.mpGray[(i*2)+1 + (j*2+1)*iWidth]) / 4;
                    p3DImage2.mpGray[j*swidth+i] = (short) value;

				}
			}

		
    	}  	
    
        
        /**
         * Halves a packed RGB image by averaging each channel of a 2x2 block separately. This
         * keeps carries from spilling into the next channel. Bits above 23 are dropped.
         */
        private void reSize_ColorLinear ( Image sImage, Image rImage,int iWidth,int iHeight){

		  		  	

           int swidth= iWidth*2;
           int x,y;
           int blue1,blue2,blue3,blue4;
           int EXGB,SRGB,BRGB;
           int pORGB[] = sImage.mpRGB;
           int pRRGB[] = rImage.mpRGB;
   		
   		
   		for(y=0;y<iHeight;y++){
   			for(x=0;x<iWidth;x++){

   			    EXGB =pORGB[(x*2)+ (y*2)*swidth];
                 // Despite the names, BRGB sums bits 16 to 23 and SRGB sums bits 8 to 15.
                 BRGB = (EXGB>>16)&0xff;
                 SRGB = (EXGB>>8)&0xff;
                 blue1   = EXGB&0xff;

                  EXGB =pORGB[(x*2)+1 +(y*2)*swidth];
                 BRGB += (EXGB>>16)&0xff;
                 SRGB += (EXGB>>8)&0xff;
                 blue2  = EXGB&0xff;

                   EXGB =pORGB[(x*2) + (y*2+1)*swidth];
 
                 BRGB += (EXGB>>16)&0xff;
                 SRGB += (EXGB>>8)&0xff;
                 blue3  = EXGB&0xff;

                  EXGB =pORGB[(x*2)+1 + (y*2+1)*swidth];

                 BRGB += (EXGB>>16)&0xff;
                 SRGB  += (EXGB>>8)&0xff;
                 blue4   = EXGB&0xff;

               
                 
                 pRRGB[y*iWidth+x] = Image.GetRGBValue((BRGB)/4, (SRGB)/4 ,(blue1+blue2+blue3+blue4)/4);
   		}
   		}
    
   		
        }
 
    }
