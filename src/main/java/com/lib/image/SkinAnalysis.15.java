package com.lib.image;
import java.util.Arrays;

public class SkinAnalysis
{
	private void removeNoise(int[] sImage, int OFFSET, boolean CUTOFF, int NEIGHBOR,  int CUTOFF_VALUE, int width, int height)
	{
		int x, y;
		int dirx[] = new int[8], diry[] = new int[8];

		// Writing the relative direction array; the
		// first four directions are up, right, down and left.
		int OFFSET45 = (int)Math.sqrt(OFFSET*OFFSET+OFFSET*OFFSET)/2;

		dirx[0] = 0;  diry[0] = -OFFSET;
		dirx[1] = OFFSET;  diry[1] = 0;
		dirx[2] = 0; diry[2] = OFFSET;
		dirx[3] = -OFFSET; diry[3] = 0;
		dirx[4] = OFFSET45; diry[4] = -OFFSET45;
		dirx[5] = OFFSET45; diry[5] = OFFSET45;
		dirx[6] = -OFFSET45; diry[6] = OFFSET45;
		dirx[7] = -OFFSET45; diry[7] = -OFFSET45;

		for(y=0; y<height; y++)
		{
			for(x=0; x<width; x++)
			{
				int cc = 0, ccc = 0,sum=0, v = 0;
				int index = y*width+x;
				v = sImage[index];

				if((CUTOFF && v>CUTOFF_VALUE) || (!CUTOFF && v<CUTOFF_VALUE))
				{
					for(int k=0;k<8;k++)
					{
						if(dirx[k]+x<0 || dirx[k]+x >= width || diry[k]+y <0 || diry[k]+y >= height)
							continue;
						
						int nid = (dirx[k]+x)+(diry[k]+y)*width;
						int nv = sImage[nid];
						// Neighbours are read as unsigned bytes, so -1 becomes 255. The centre
						// value v is compared without this mapping.
						if(nv<0) nv = 256+nv;

						if(CUTOFF)
						{
							// A neighbour greater than v-5 counts as similar, and darker ones feed
							// the average.
							if(v-5 < nv)
								cc++;
							else
							{
								sum += nv;
								ccc++;
							}
						}
						else
						{
							// A neighbour counts as similar unless it is at least 10 above v, and
							// only those brighter ones are averaged.
							if(v+10> nv )
								cc++;
							else
							{
								sum += nv;
								ccc++;
							}
						}
					}
					// When at most NEIGHBOR neighbours are similar, the pixel becomes the mean of
					// the others. Out-of-image neighbours are skipped, so edge pixels are replaced
					// more readily.
					if(cc<=NEIGHBOR && ccc>0)
					{
						v = (sum / ccc);
						// Written in place, so pixels later in the scan see already smoothed
						// values.
						sImage[y*width+x] = v;
					}
				}

			}
		}		
	}

	
	
	/**
	 * gImage의 연결 영역을 라벨링하고,
	 * bImage 값이 있는 픽셀을 포함한 영역은 gImage에서 지운다.
	 * 
	 * @param gImage
	 * @param bImage
	 * @param width
	 * @param height
	 */
	
	private void removeNoCuticle(int[] gImage, int[] bImage, int width, int height)
	{
		// nImage holds -1 for background, 0 for unlabelled foreground and a positive label
		// otherwise.
		int[] nImage = new int[width * height];

		// Labeling
		int x, y;
		int size = width*height;
		int[] queueListX = new int[size];
		int[] queueListY = new int[size];
		int[] currentListX = new int[size];
		int[] currentListY = new int[size];

		int label_number = 1;
	
		int[] dirX = new int[8], dirY = new int[8];
		int ptx, pty;

		// Writing the relative direction array
		dirX[0] = -1;	dirY[0] = 0;
		dirX[1] = 0;	dirY[1] = -1;
		dirX[2] = 1;	dirY[2] = 0;
		dirX[3] = 0;	dirY[3] = 1;
		dirX[4] = 1;	dirY[4] = 1;
		dirX[5] = 1;	dirY[5] = -1;
		dirX[6] = -1;	dirY[6] = -1;
		dirX[7] = -1;	dirY[7] = 1;

		for(y=0; y<height; y++)
		{
			for (x=0; x<width; x++)
			{
				int index = x + y*width;
				if(gImage[index] > 0 )
					nImage[index] = 0;
				else
					nImage[index] = -1;
			}
		}

		int end,last, start;
		start = end = 0;
		for(y=0; y<height; y++)
		{
			for (x=0; x<width; x++)
			{
				int index = x + y*width;
				
				if (nImage[index] != 0) continue;
				
				nImage[index] = label_number;
				queueListX[end] = x;
				queueListY[end] = y;
				end++;						
				last = 0;
				currentListX[last] = x;
				currentListY[last] = y;
				last++;						
				boolean CUT = false;
				// The queue is circular over size slots, and each pixel is queued at most once, so
				// end never overtakes start.
				if (end == size) end = 0;
				boolean isTrue = true;
				while (isTrue)
				{
					ptx = queueListX[start];
					pty = queueListY[start];
					start++;
					if (start == size) start = 0;

					for (int k = 0; k < 8; k++)
					{
						if (dirX[k] + ptx < 0 || dirX[k] + ptx >= width
								|| dirY[k] + pty < 0 || dirY[k] + pty >= height)
							continue;
						index = (dirX[k] + ptx) + ((dirY[k] + pty)) * width;
						if (nImage[index] != 0) continue;
						
						nImage[index] = label_number;
						queueListX[end] = dirX[k] + ptx;
						queueListY[end] = dirY[k] + pty;
						end++;
						currentListX[last] = dirX[k] + ptx;
						currentListY[last] = dirY[k] + pty;
						last++;						
						if(bImage[index] != 0)
							CUT =true;
						
						if (end == size) end = 0;

					}
					if (start == end)
					{
						isTrue = false;
					}
				}
				label_number++;
				// The queue is empty here, so resetting both indices keeps it consistent for the
				// next component.
				end = 0;
				start = 0;
				
				if(CUT)
				{
					for(int z=0; z<last;z++)
					{
						int id = currentListX[z]+ currentListY[z]*width;
						gImage[id] = 0;
					}
				}
			}
		}
	}
	
	

	
	/**
	 * size first counts a label's pixels, then is reset and reused as the fill position in pointX
	 * and pointY.
	 */
	class CLabelInfo
	{
		int size;
		int[] pointX;
		int[] pointY;
		
		CLabelInfo()
		{
			size = 0;
			pointX = null;
			pointY = null;
		}
	};
	
	/**
	 * post-processing for wrinkle
	 * 라벨별로 가장 먼 점에서부터 거리 이미지를 만들고,
	 * 끝점에서부터 경로를 추적하여 주름 라인을 만든다.
	 * 분기점은 100, 라인은 255로 gImage에 표시하고, 남은 라벨을 다시 번호 매긴다.
	 * @param gImage
	 * @param lImage 새 라벨이 저장될 곳
	 * @param width
	 * @param height
	 * @return 새 라벨 수 + 1
	 */
	private int postWrinkle5(int[] gImage, int[] lImage, int width, int height)
	{
		int x,y;
		int dirX[],dirY[];
		
		int ArraySize = width*height;
		int[] queueListX = new int[ArraySize];
		int[] queueListY = new int[ArraySize];
		int label_number=1;
		int ptx, pty;
		
		int index;
				
		int[] nImage = new int[width * height];
	
		dirX = new int[56];
		dirY = new int[56];

		// Writing the relative direction array
		dirX[0] = -1;	dirY[0] = 0;
		dirX[1] = 0;	dirY[1] = -1;
		dirX[2] = 1;	dirY[2] = 0;
		dirX[3] = 0;	dirY[3] = 1;
		dirX[4] = 1;	dirY[4] = 1;
		dirX[5] = 1;	dirY[5] = -1;
		dirX[6] = -1;	dirY[6] = -1;
		dirX[7] = -1;	dirY[7] = 1;		
		
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if(gImage[index]==0) nImage[index]=-1;
				else
					nImage[index] = 0;
			}
		

		int end,start;
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if(nImage[index]==0)
				{
					start= end= 0;
					nImage[index] = label_number;
					queueListX[end] = x;
					queueListY[end] = y;
					end++;						
					boolean isTrue = true;
					while(isTrue)
					{
						ptx = queueListX[start];
						pty = queueListY[start];
						start++;
						for (int k=0;k<8;k++) 
						{
							if (dirX[k]+ptx<0 || dirX[k]+ptx>=width || dirY[k]+pty<0 || dirY[k]+pty>=height) continue;
							index = (dirX[k]+ptx)+(dirY[k]+pty)*width;
							if(nImage[index]==0)
							{
								nImage[index] = label_number;
								queueListX[end] = dirX[k] + ptx;
								queueListY[end] = dirY[k] + pty;
								end++;
							}
						}
						if(start==end)
						{	
							isTrue = false;
						}
					}
					// 15픽셀 미만의 작은 영역은 라벨에서 뺀다.
					if(end<15)						
					for(int k=0;k<end;k++)
					{
						index =  queueListX[k] + queueListY[k]*width;
						nImage[index] = 0;
					}
					
					label_number++;
				}
			}
		int[] tImage = new int[width*height];
		int[] bImage = new int[width*height];
		
		// The copy must be taken before the count pass zeroes gImage, because the path tracing
		// picks its steps by these original values.
		System.arraycopy(gImage, 0, bImage, 0, gImage.length);
		
		CLabelInfo labelInfo[] = new CLabelInfo[label_number];
		
		for(int i=0;i<label_number;i++)
			labelInfo[i] = new CLabelInfo();

		//라벨별 카운트 
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if(nImage[index]>0) labelInfo[nImage[index]].size++;
				else
					nImage[index] = -1;
				gImage[index] = 0;

			}
		
		
		int olabel_number = label_number;

		// 라벨별 points 재정렬 초기화
		for(int l=1; l<label_number;l++)
		{
			if(labelInfo[l].size==0) continue;
			labelInfo[l].pointX = new int[labelInfo[l].size];
			labelInfo[l].pointY = new int[labelInfo[l].size];
			labelInfo[l].size = 0;
		}
		
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if(nImage[index]>0) 
				{
					labelInfo[nImage[index]].pointX[labelInfo[nImage[index]].size] = x;
					labelInfo[nImage[index]].pointY[labelInfo[nImage[index]].size++] = y;
					tImage[index] = 0;
				}
				else
				{
					tImage[index] = -1;
				}
			}
		
		// 라벨별로 다른 점들과의 거리 합이 가장 큰 점을 시작점으로 정함
		start = end = 0;
		// Every pair of points is measured, so the cost grows with the square of the label size.
		for(int i=1;i<label_number;i++)
		{
			if(labelInfo[i].size==0) continue;

			int[] distance = new int[labelInfo[i].size];
			int maxdist=0, maxi=0;
					
			for(int k=0;k<labelInfo[i].size;k++)
			{
				distance[k] = 0;
				for(int j=0;j<labelInfo[i].size;j++)
				{
					if(j==k) continue;
					distance[k] +=  dist(labelInfo[i].pointX[k],labelInfo[i].pointY[k], labelInfo[i].pointX[j], labelInfo[i].pointY[j]);
				}
				if(maxdist<distance[k])
				{
					maxdist = distance[k] ;
					maxi = k;
				}
			}
			index = labelInfo[i].pointX[maxi] +  labelInfo[i].pointY[maxi]*width;
			tImage[index] = 1;
			
			// All seeds share one queue, but labels are disjoint 8-connected regions, so each
			// distance map grows only from its own seed. The seed holds 1 and each step adds 1.
			queueListX[end] = labelInfo[i].pointX[maxi];
			queueListY[end] = labelInfo[i].pointY[maxi]; 				
			end++;
		}

		// 시작점에서부터 거리 전파
		boolean isTrue;
		// The loop dequeues before testing for an empty queue, so it must not start when no label
		// survived.
		if(end==0) isTrue = false;
		else
			isTrue = true;
		
		while(isTrue)
		{
			ptx = queueListX[start];
			pty = queueListY[start];
			start ++;
			for(int k=0; k<8; k++)
			{
				if (dirX[k]+ptx<0 || dirX[k]+ptx>=width || dirY[k]+pty<0 || dirY[k]+pty>=height) continue;
				index = (dirX[k]+ptx)+(dirY[k]+pty)*width;
				if(tImage[index] == 0)
				{
					tImage[index] = tImage[pty*width+ptx]+1;
					queueListX[end] = ptx+dirX[k];
					queueListY[end] = pty+dirY[k];
					end++;
				}				
			}			
			if(start == end)
				isTrue = false;
		}

		// The first eight entries stay the 8-neighbours, and entries 8 to 55 widen the search to
		// offsets of up to 4 pixels.
		dirX[8]=-2; 	 dirY[8]=0;
		dirX[9]=0; 		 dirY[9]=-2;
		dirX[10]=2; 	 dirY[10]=0;
		dirX[11]=0; 	 dirY[11]=2;

		dirX[12]=-2; 	 dirY[12]=-1;
		dirX[13]=-1; 	 dirY[13]=-2;
		dirX[14]=2; 	 dirY[14]=-1;
		dirX[15]=1; 	 dirY[15]=-2;
		dirX[16]=2; 	 dirY[16]=1;
		dirX[17]=1; 	 dirY[17]=2;
		dirX[18]=-2; 	 dirY[18]=1;
		dirX[19]=-1; 	 dirY[19]=2;
		dirX[20]=-3; 	 dirY[20]=1;
		dirX[21]=-3; 	 dirY[21]=0;
		dirX[22]=-3; 	 dirY[22]=-1;
		dirX[23]=-1; 	 dirY[23]=-3;
		dirX[24]=0; 	 dirY[24]=-3;
		dirX[25]=1; 	 dirY[25]=-3;
		dirX[26]=-1; 	 dirY[26]=3;
		dirX[27]=0; 	 dirY[27]=3;
		dirX[28]=1; 	 dirY[28]=3;
		dirX[29]=3; 	 dirY[29]=-1;
		dirX[30]=3; 	 dirY[30]=0;
		dirX[31]=3; 	 dirY[31]=1;
		dirX[32]=2; 	 dirY[32]=-2;
		dirX[33]=2; 	 dirY[33]=2;
		dirX[34]=-2; 	 dirY[34]=2;
		dirX[35]=-2; 	 dirY[35]=-2;
		dirX[36]=-4; 	 dirY[36]=1;
		dirX[37]=-4; 	 dirY[37]=0;
		dirX[38]=-4; 	 dirY[38]=-1;
		dirX[39]=-1; 	 dirY[39]=-4;
		dirX[40]=0; 	 dirY[40]=-4;
		dirX[41]=1; 	 dirY[41]=-4;
		dirX[42]=-1; 	 dirY[42]=4;
		dirX[43]=0; 	 dirY[43]=4;
		dirX[44]=1; 	 dirY[44]=4;
		dirX[45]=4; 	 dirY[45]=-1;
		dirX[46]=4; 	 dirY[46]=0;
		dirX[47]=4; 	 dirY[47]=1;
		dirX[48]=3; 	 dirY[48]=-2;
		dirX[49]=3; 	 dirY[49]=2;
		dirX[50]=-3; 	 dirY[50]=2;
		dirX[51]=-3; 	 dirY[51]=-2;
		dirX[52]=2; 	 dirY[52]=-3;
		dirX[53]=2; 	 dirY[53]=3;
		dirX[54]=-2; 	 dirY[54]=3;
		dirX[55]=-2; 	 dirY[55]=-3;

		
		
		// rImage codes: 50 labelled, 100 corner, 80 consumed corner, 206 path, 186 branch, 255
		// seed.
		int[] rImage = new int[width*height];
		Arrays.fill(rImage, 0);
		
		for(y=0; y<height; y++)
		{
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				{
					if(tImage[index]>0)
					{
						rImage[index] = 50;
																
						int value = tImage[index];
						int labelid = nImage[index];
						// A pixel is a corner (100) when no pixel of its label within these
						// offsets lies farther from the seed. The seed itself becomes 255.
						boolean CORNER = true;
						for(int k=0;k<56 && CORNER; k++)
						{
							if (dirX[k]+x<0 || dirX[k]+x>=width || dirY[k]+y<0 || dirY[k]+y>=height) continue;
							int id = (dirX[k]+x)+(dirY[k]+y)*width;
							if(nImage[id]==labelid && tImage[id]> 0 && value < tImage[id])
								CORNER = false;
						}
						if(CORNER) rImage[y*width+x] = 100;
						if (tImage[index]==1)
							rImage[y*width+x] = 255;						
					}


				}
			}
		}
		// 끝점에서부터 시작점 쪽으로 경로 추적

		int[] pointListX=new int[8];
		int[] pointListY=new int[8];

		int cx,cy;
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if(rImage[index]==100)
				{
					// Adjacent corner pixels are chained, marked 80, and replaced by their
					// centroid, rounded down.
					cx = x; cy = y;
					int count = 1;
					rImage[index] = 80;
					int rx = x, ry = y;
					for(int k=0; k<8; k++)
					{
						if (dirX[k]+rx<0 || dirX[k]+rx>=width || dirY[k]+ry<0 || dirY[k]+ry>=height) continue;
						index = rx+dirX[k]+(ry+dirY[k])*width;
						if(rImage[index]==100)
						{
							rImage[index] = 80;
							cx += dirX[k] + rx;
							cy += dirY[k] + ry;
							count++;
							rx += dirX[k];
							ry += dirY[k];
							k=0;
						}
					}
					if(count>0)
					{
						cx /= count;
						cy /= count;
						rImage[cy*width+cx]=206;
						gImage[cy*width+cx]=255;
					}
					isTrue = true;
					ptx = cx;
					pty = cy;
					// The walk descends the distance map from the first corner's value, one step
					// per pass, taking the neighbour brightest in bImage.
					int cvalue = tImage[x+y*width];
					while(isTrue)
					{
						count=0;
						for(int k=0;k<8;k++)
						{
							if (dirX[k]+ptx<0 || dirX[k]+ptx>=width || dirY[k]+pty<0 || dirY[k]+pty>=height) continue;
							int id = (dirX[k]+ptx)+(dirY[k]+pty)*width;
							if(tImage[id] == cvalue-1)
							{
								pointListX[count] = dirX[k]+ptx;
								pointListY[count] = dirY[k]+pty;
								count++;
							}
						}
						int maxi=0, max=0;
						for(int k=0;k<count;k++)
						{
							int bvalue = bImage[pointListX[k]+pointListY[k]*width];
							if(bvalue<0) bvalue = 256+bvalue;
							if(bvalue>max)
							{
								max = bvalue;
								maxi = k;
							}
						}
						// The step that meets a stop condition is still drawn. At cvalue 2 the
						// seed (value 1) gets marked, and a path reaching an earlier one re-marks
						// the shared pixel.
						if(cvalue == 2  || count==0 || rImage[pointListX[maxi]+pointListY[maxi]*width] == 206) isTrue = false;
						rImage[pointListX[maxi]+pointListY[maxi]*width] = 206;
						gImage[pointListX[maxi]+pointListY[maxi]*width] = 255;
						
						cvalue--; 
						ptx = pointListX[maxi];
						pty = pointListY[maxi];
					}
				}
			}


		// 분기점과 끝점을 찾아 표시함
		dirX = new int[8];
		dirY = new int[8];

		dirX[0]=-1; 	 dirY[0]=0;
		dirX[1]=-1; 	 dirY[1]=-1;
		dirX[2]=0; 	 dirY[2]=-1;
		dirX[3]=1; 	 dirY[3]=-1;
		dirX[4]=1; 	 dirY[4]=0;
		dirX[5]=1; 	 dirY[5]=1;
		dirX[6]=0; 	 dirY[6]=1;
		dirX[7]=-1; 	 dirY[7]=1;
		
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if(rImage[index]==206)
				{
					//분기점 좌표
					int count = 0;
					int branchcount = 0;
					int branchcount2 = 0;
					boolean isMark = false;
					boolean Altb = false;
					boolean altb = false;
					boolean altb2 = false;
					for(int k=0;k<8;k++)
					{
						boolean isFirst = false;
						
						if (dirX[k]+x<0 || dirX[k]+x>=width || dirY[k]+y<0 || dirY[k]+y>=height) continue;
						int id = x+dirX[k]+(y+dirY[k])*width;
						if(rImage[id]==206)
						{
							if(isMark)
								isMark = false;
							else
							{
								branchcount++;
								isMark = true;
								if(k==7 && altb) branchcount--;
								if(k==0) altb = true;
							}
							if(Altb)
								Altb = false;
							else
							{
								branchcount2++;
								Altb = true;
								if(k==7 && altb2)  branchcount2--;
								if(k==0) altb2 = true;
																
							}
							pointListX[count] = x+dirX[k];
							pointListY[count] = y+dirY[k];
							count++;
							isFirst = true;
						}
						else
							isMark = false;
						
						if(rImage[id]==186)
						{
							if(Altb)
								Altb = false;
							else
							{
								Altb = true;
								branchcount2++;
								if(k==7 && altb2)  branchcount2--;
								
								if(k==0) altb2 = true;
							}
						}
						else
						{
							if(!isFirst) Altb = false;
							
						}
										
					}
					if(branchcount>2)
					{
						// Marking the pixel and its path neighbours 186 means pixels scanned later
						// no longer see them as 206, so the result depends on scan order.
						rImage[y*width+x] = 186;
						for(int k=0;k<count;k++)
							rImage[pointListX[k]+pointListY[k]*width] = 186;
						gImage[y*width+x] = 100;
					}
					else
					{
						// A single run of path or branch neighbours marks an end point.
						if(branchcount2==1)
						{
							gImage[y*width+x] = 100;
						}
					}

				}
			}
		
		//표시된 픽셀이 있는 label만 남기고 번호를 다시 매김
		boolean[] labelTable3 = new boolean[olabel_number];
		int[] labelTable2;
		for(int l=1; l<olabel_number; l++)
			labelTable3[l] = false;
		
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if((gImage[index]==100 || gImage[index]==255) && nImage[index]>0)
					labelTable3[nImage[index]] = true;
			}
		
		// Only labels owning a line (255) or point (100) pixel survive, renumbered from 1 in label
		// order. lImage gets the new label only on those pixels.
		int newlabel = 1;
		labelTable2 = new int[olabel_number];
		for(int l=1; l<olabel_number; l++)
		{
			if(labelTable3[l])
			{
				labelTable2[l] = newlabel++;
			}
		}
		
		for(y=0; y<height; y++)
			for(x=0; x<width; x++)
			{
				index = x+y*width;
				if((gImage[index]==100 || gImage[index]==255) && nImage[index]>0)
					lImage[index] = labelTable2[nImage[index]];
				else
					lImage[index] = 0;
			}

		
		// One past the last new label, or 1 when nothing survived.
		return newlabel;
		
	}



	
}
