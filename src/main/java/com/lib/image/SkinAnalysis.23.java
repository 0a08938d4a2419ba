package com.lib.image;

import java.util.Arrays;

public class SkinAnalysis {
	private void makeSkeletonImage(int[] gImage, int width, int height) {
		int[] nImage;
		int[] chamferImage;
		int[] chamferImage2;
		int[] queueListX, queueListY;
		int ArraySize;
		int curPtX = 0, curPtY = 0;
		int dirx[] = new int[8];
		int diry[] = new int[8];
		int nCount, nCurLabel;
		int start, end;
		int p, k;
		boolean bDown1, bRight1, bUp2, bLeft2, bRight2, bLeft3;
		int i, j;
		int maxChamfer = 0;
		int index=0, index2=0, index3=0, index4=0, index5=0;
		boolean bBlob;
		int count, count2;
		boolean bLeft, bRight2_1, isTrue2;

		dirx[0] = -1;  diry[0] = 0;
		dirx[1] = -1;  diry[1] = -1;
		dirx[2] = 0;   diry[2] = -1;
		dirx[3] = 1;   diry[3] = -1;
		dirx[4] = 1;   diry[4] = 0;
		dirx[5] = 1;   diry[5] = 1;
		dirx[6] = 0;   diry[6] = 1;
		dirx[7] = -1;  diry[7] = 1;

		// Initialize
		nImage = new int[width*height];
		chamferImage = new int[width*height];
		// The one-pixel zero border lets the distance passes read i-1, i+1, j-1 and j+1 without
		// bounds checks, and it makes the image edge count as background.
		chamferImage2 = new int[(width+2)*(height+2)];
		Arrays.fill(chamferImage2, 0);

		for (j=0; j<height; j++) {
			for (i=0; i<width; i++) {
				index = i + j*width;
				
				if(gImage[index] > 0) {
					// 1000 stands in for "not yet reached". Foreground farther than 999 steps from
					// any background pixel keeps 1000.
					chamferImage2[i+1 + (j+1)*(width+2)] = 1000;
					nImage[index] = 0;
				} else nImage[index] = -1;
			}
		}

		// Chamfer distance, forward pass
		for (j=1; j<=height; j++) {
			for (i=1; i<=width; i++) {
				index = i + (width+2)*j;
				// City-block distance: a forward pass, then a backward pass, each taking the
				// minimum over the 4 neighbours plus 1. A 3-pixel-wide band ends up as 1,2,1
				// across its width.
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[(i-1)+(width+2)*j]+1);
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[(i+1)+(width+2)*j]+1);
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[i+(j-1)*(width+2)]+1);
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[i+(j+1)*(width+2)]+1);
			}
		}

		// Chamfer distance, backward pass
		for (j=height; j>0; j--) {
			for (i=width; i>0; i--) {
				index = i + (width+2)*j;
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[(i-1)+(width+2)*j]+1);
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[(i+1)+(width+2)*j]+1);
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[i+(j-1)*(width+2)]+1);
				chamferImage2[index] = Math.min(chamferImage2[index], chamferImage2[i+(j+1)*(width+2)]+1);
				// maxChamfer is only updated here, after both passes have settled the values. It
				// bounds the number of thinning layers.
				if(chamferImage2[index] > maxChamfer) maxChamfer = chamferImage2[index];
				chamferImage[(i-1) + (j-1)*width] = chamferImage2[index];
			}
		}

		// thin the lines layer by layer using the chamfer distance values
		for(p=1; p<=maxChamfer; p++) {
			for(j=0; j<height; j++) {
				for(i=0; i<width; i++) {
					index = i + j*width;

					// contours and edges의 두꼐를 1로하기 위한 algorithm
					// 두께가 2보다 크면 1로 만든다 
					if(chamferImage[index] > 0 && chamferImage[index]<= p) {
						count=0;
						bLeft2 = bUp2 = bRight2 = bLeft3 = false;
						bDown1 = bRight1 = false;
						for(k=0; k<8; k++) {
							if(dirx[k]+i>= 0 && dirx[k]+i < width && 
									diry[k]+j >= 0 && diry[k]+j < height) {
								index2 = dirx[k]+i + (diry[k]+j)*width;
								if(chamferImage[index2] > 0) {
									count++;
									if(k == 0) bDown1 = true;
									if(k%2 == 0) bRight1 = true;
									if(!bUp2) bUp2 = true;
									if(bRight2) bLeft2 = true;
								} else {
									if(bRight1) bRight1 = false;
									else {
										if(bUp2) bRight2 = true;
										if(bLeft2) bLeft3 = true;
									}
								}
							}
						}
						// Pixels with fewer than 3 foreground neighbours (line ends) and fully
						// surrounded pixels are never removed.
						if(count >= 3 && count <= 7) {
							if(!bLeft3 && (!bLeft2 || bDown1)) {
								gImage[index] = 0;
								chamferImage[index] = 0;
								nImage[index] = -1;
							}
						}
					}
				}
			}
		}

		// Group starting lines to label
		ArraySize = (width*height)/3;
		// 맨처음 얻어지는 pounts x-좌표, y-좌표
		queueListX = new int[ArraySize];
		queueListY = new int[ArraySize];

		nCurLabel = 1;
		start = end = 0;

		for(j=0; j<height; j++) {
			for(i=0; i<width; i++) {
				index = i + j*width;

				if(nImage[index] == 0) {
					nImage[index] = nCurLabel;
					queueListX[end] = i;
					queueListY[end] = j;
					end++;
					nCount = 1;

					if (end == ArraySize) end = 0;

					bBlob = true;
					while(bBlob) { // 라인 점들을 구함
						curPtX = queueListX[start];
						curPtY = queueListY[start];
						start++;
						if(start == ArraySize) start = 0;

						for(k=0; k<8; k++) {
							if(dirx[k]+curPtX >= 0 && dirx[k]+curPtX < width && 
								diry[k]+curPtY >= 0 && diry[k]+curPtY < height) {
								index2 = dirx[k]+curPtX + 
												(diry[k]+curPtY)*width;
								if(nImage[index2] == 0) {
									nImage[index2] = nCurLabel;
									queueListX[end] = dirx[k]+curPtX;
									queueListY[end] = diry[k]+curPtY;
									end++;
									nCount++;

									// overlap 되지 않게 벡터 크기를 넘어가면 처음으로 돌림
									if(end==ArraySize)	end = 0;
								}
							}
						}
						// The line is finished when the read position catches up with the write
						// position.
						if(start==end) bBlob = false;
					}
					
					nCurLabel++;

					// 선의 길이가 5개 이하일 때 삭제한다
					if(nCount <= 5) {
						for(k=0; k<end; k++) {
							index3 = queueListX[k] + queueListY[k]*width;
							gImage[index3] = 20;
						}
					}
					
					// Resetting to 0 makes every line start at queue entry 0, which the short-line
					// loop above relies on.
					end = 0;
					start = end;
				}
			}
		}

		for(j=0; j<height; j++) {
			for(i=0; i<width; i++) {
				index4 = i + j*width;
				// 시작 점만 deep으로 구성
				if(nImage[index4] > 0 && gImage[index4] != 20) {
					count = count2 = 0;
					bLeft = bRight2_1 = false;
					// count2 counts separate runs of labelled neighbours around the pixel. The
					// k==7 check merges a run that wraps from direction 7 back to 0. One run with
					// fewer than 3 neighbours is a line end; 3 or more runs is a junction. Both
					// get 100.
					for(k=0; k<8; k++) {
						if(dirx[k]+i>= 0 && dirx[k]+i < width && diry[k]+j >= 0 && diry[k]+j < height) {
							index5 = dirx[k]+i + (diry[k]+j)*width;
							if(nImage[index5] > 0) {
								count++;
								if(k==0) bLeft = true;
								if(!bRight2_1) {
									bRight2_1 = true;
									count2++;
								}
								if(k==7 && bLeft) count2--;
							} else if(bRight2_1) bRight2_1 = false;
						}
					}

					if((count2 == 1 && count < 3) || count2 >= 3) {
						gImage[index4] = 100;
					}
				}
			}
		}

		// 선과 선 사이의 간격을 줄이는 알고리즘
		// 선 가운데만 남김
		// 선이 가로와 세로 방향으로 붙어 있는 경우는 선이 거칠어진다(2 화소가 되는 경우가 있다)  
		for(j=0; j<height; j++) {
			for(i=0; i<width; i++) {
				index = i + j*width;
				// deep가 100 인 부분
				if(gImage[index] == 100) {
					// A 100 point with no neighbour equal to exactly 255 is demoted to 40.
					isTrue2 = true;
					// 이 부분의 주변 점들이 흰 점이면 isTrue2 = false
					for(k=0; k<8; k++) {
						if(dirx[k]+i>= 0 && dirx[k]+i < width && diry[k]+j >= 0 && diry[k]+j < height) {
							index2 = dirx[k]+i + (diry[k]+j)*width;
							if(gImage[index2] == 255) isTrue2 = false;
						}
					}
					if(isTrue2) gImage[index] = 40;
				}
			}
		}

		index4 = 0;
		for(j=0; j<height; j++) {
			for(i=0; i<width; i++) {
				index = i + j*width;

				if(gImage[index] == 100) {
					isTrue2 = true;
					count = count2 = 0;
					for(k=0; k<8; k++) {
						if(dirx[k]+i>= 0 && dirx[k]+i < width && diry[k]+j >= 0 && diry[k]+j < height) {
							index2 = dirx[k]+i + (diry[k]+j)*width;
							// Only the first neighbour equal to 100 is examined. count2 counts the
							// non-zero pixels around that neighbour, including this pixel itself.
							// Of the two, the point with fewer non-zero pixels around it keeps
							// 100.
							if(isTrue2 && gImage[index2] == 100) {
								isTrue2 = false;
								index4 = index2;
								count2 = 0;
								count++;
								// 2번째 이웃 점 중에 있으면 때어진 부분으로 판단한다
								for(p=0; p<8; p++) {
									if(dirx[k]+i+dirx[p]>= 0 && dirx[k]+i+dirx[p] < width && diry[k]+j+diry[p] >= 0 && diry[k]+j+diry[p] < height) {
										index3 = dirx[p]+i + dirx[k] + (diry[k]+j+diry[p])*width;
										if(gImage[index3] != 0) count2++;
									}
								} // for p=
							} else {
								if(gImage[index2] != 0) count++;
							}
						}
					}
					
					if(count > 0 && count2 > 0) {
						if(count >= count2) gImage[index4] = 40;
						else gImage[index] = 40;
					}
				}
			}
		}
	}
	
	private void makePyrWrinkle(int sImage[], int bImage[], int interval, int width, int height) {
		makeWrinkleImage(sImage, interval, width, height, false, true, bImage);
	}
	
	private void makeWrinkle(int sImage[], int interval, int width, int height, boolean binner) {
		makeWrinkleImage(sImage, interval, width, height, binner, false, null);
	}
	
	private void makeWrinkleImage(int[] sImage, int interval, int width, int height, boolean binner, boolean bPyr, int bImage[]) {
		int i, j, k, m, n;
		// Example: interval 3 gives a 7x7 grid. bMask is true where the offset lies within the
		// radius.
		int nMaskWidth = interval*2+1;
		// 원형마스크
		boolean[] bMask = new boolean[nMaskWidth*nMaskWidth];
		// 원형 마스크의 모든 경계점을 구한다
		boolean[] bMask2 = new boolean[nMaskWidth*nMaskWidth];
		// 원형마스크중 경계점의 좌표
		int[] nMaskX = new int[nMaskWidth*nMaskWidth];
		int[] nMaskY = new int[nMaskWidth*nMaskWidth];
		int nCount;
		int cPointX;	// circle back ground의 중심점이 아닌 경계점
		int cPointY;
		int dirX[] = new int[8];
		int dirY[] = new int[8];
		int index,index2;
		boolean bTrue=false;
		boolean bExist;
		int[] nOrderPtX;	// 이웃 점 순서대로 배열
		int[] nOrderPtY;
		int nCountOrder;
		int nPCount, nSum;
		int tImage[];
		int val;
		int dx;
		
		for(i=-interval; i<=interval; i++) {
			for(j=-interval; j<=interval; j++) {
				index = (i+interval) + ((j+interval)*nMaskWidth);
				// 원내부는 true, 아니면 false
				if(Math.sqrt(i*i+j*j) <= interval) bMask[index] = true;
				else bMask[index] = false;
				bMask2[index] = false;
			}
		}

		// 안에 있는 원형 점을 선택한다
		nCount = 0;
		// prepare pre-defined shifting pattern
		nMaskX[nCount] = interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = -interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = 0; nMaskY[nCount++] = interval;
		nMaskX[nCount] = 0; nMaskY[nCount++] = -interval; 

		dirX[0] = -1; dirY[0] = 0;
		dirX[1] = 0; dirY[1] = -1;
		dirX[2] = 1; dirY[2] = 0;
		dirX[3] = 0; dirY[3] = 1;

		dirX[4] = 1; dirY[4] = 1;
		dirX[5] = 1; dirY[5] = -1;
		dirX[6] = -1; dirY[6] = -1;
		dirX[7] = -1; dirY[7] = 1;

		// 원의 경계점 선정
		for(i=-interval+1; i<= interval-1; i++) {
			for(j=-interval+1; j<= interval-1; j++) {
				if(!(i==0 && j == 0)) {
					index = (i+interval) + ((j+interval)*nMaskWidth);
					bTrue = false;
					// 마스크의 경계일 때
					if(bMask[index]) {
						for(k=0; k<8; k++) {
							// interval을 더한 것은 탐색영역(mask)을 진짜 주소 영역으로 바꿈
							index2 = (dirX[k]+i+interval) + (dirY[k]+j+interval)*nMaskWidth;

							if(!bMask[index2]) bTrue = true;
						}

						if(bTrue) {
							nMaskX[nCount] = i; nMaskY[nCount++] = j;
							bMask2[index] = true;
						}
					}
				}
			}
		}

		// 경계선에 있는 부분을 차례대로 정렬한다 
		cPointX = interval-1; 
		cPointY = 0;

		bTrue = true;
		bMask2[(cPointX+interval)+((0+interval)*nMaskWidth)] = false;
		// Sized without the 4 axis points. If interval is 1, no boundary point is found, this
		// length is 0, and the write to nOrderPtX[0] throws. So interval must be at least 2.
		nOrderPtX = new int[nCount-4];
		nOrderPtY = new int[nCount-4];
		nCountOrder = 0;
		nOrderPtX[nCountOrder] = cPointX;
		nOrderPtY[nCountOrder++] = cPointY;

		// 원의 주변을 시계방향으로 순서 부여
		while(bTrue) {
			bExist = false;
			for(k=0; k<4; k++) {
				// 윈도우 안이지만 원의 경계이면
				index = (dirX[k]+cPointX+interval) + ((dirY[k]+cPointY+interval)*nMaskWidth);

				if(bMask2[index]) {
					cPointX += dirX[k];
					cPointY += dirY[k];
					bMask2[(cPointX+interval) + ((cPointY+interval)*nMaskWidth)] = false;
					bExist = true;
					nOrderPtX[nCountOrder] = cPointX;
					nOrderPtY[nCountOrder++] = cPointY;
					break;
				}
			}
			if(!bExist) bTrue = false;
		}

		tImage = new int[width*height];
		// Neighbours are read from this copy, so pixels already written to sImage do not affect
		// later ones. sImage must not be longer than width*height.
		System.arraycopy(sImage, 0, tImage, 0, sImage.length);
		
		// bImage is cleared here and then receives a 3x3 dilation of every non-zero output pixel.
		// It must hold width*height entries.
		if(bPyr) { for(i=0; i<bImage.length; i++) bImage[i] = 0; }

		for(j=0; j<height; j++) {
			for(i=0; i<width; i++) {
				index = i+j*width;
				nSum = nPCount = 0;
				val = tImage[index];
				// The output depends only on ring points brighter than the centre. Darker ones add
				// nothing.
				for(k=0; k<nCount; k++) {
					if(nMaskX[k]+i >= 0 && nMaskX[k]+i < width
							&& nMaskY[k]+j >= 0 && nMaskY[k]+j < height ) {
						index2 = nMaskX[k]+i + (nMaskY[k]+j)*width;
						dx = tImage[index2];
						nPCount++;
						dx -= val; // Wrinkle Extraction
						if(dx < 0) dx = 0;
						nSum +=	dx;
					}
				}
				
				// With binner set, pixels darker than 180 get a base of half their darkness.
				// Example: val 100 gives (180-100)/2 = 40.
				val = binner ? val>180 ? 0:(180-val)/2: 0;
				
				// If no ring point lies inside the image, nPCount is 0 and this division throws
				// ArithmeticException. Example: 20 ring points in range summing to 60 add 60*10/20
				// = 30.
				val += (nSum*10/nPCount);
				// Results are capped at 255, and anything below 30 becomes 0.
				sImage[index] = val>255 ? 255:val<30 ? 0:val;
				
				if(bPyr && sImage[index] > 0) { for(m=-1; m<=1; m++) { for(n=-1; n<=1; n++) {
						if(!(i+m < 0 || i+m >= width ||
								j+n < 0 || j+n >= height))  bImage[(i+m)+(j+n)*width] = 255; 
				}}}
			}
		}
	}

	private void makeWrinkleImage3(int[] sImage, int interval, int width, int height, boolean binner) {
		int i, j, k;
		int nMaskWidth = interval*2+1;
		// 원형마스크
		boolean[] bMask = new boolean[nMaskWidth*nMaskWidth];
		// 원형 마스크의 모든 경계점을 구한다
		boolean[] bMask2 = new boolean[nMaskWidth*nMaskWidth];
		// 원형마스크중 경계점의 좌표
		int[] nMaskX = new int[nMaskWidth*nMaskWidth];
		int[] nMaskY = new int[nMaskWidth*nMaskWidth];
		int nCount;
		int cPointX;	// circle back ground의 중심점이 아닌 경계점
		int cPointY;
		int dirX[] = new int[8];
		int dirY[] = new int[8];
		int index,index2;
		boolean bTrue=false;
		boolean bExist;
		int[] nOrderPtX;	// 이웃 점 순서대로 배열
		int[] nOrderPtY;
		int nCountOrder;
		int nPCount, nSum;
		int tImage[];
		int val;
		int dx;
	
		for(i=-interval; i<=interval; i++) {
			for(j=-interval; j<=interval; j++) {
				index = (i+interval) + ((j+interval)*nMaskWidth);
				// 원내부는 true, 아니면 false
				if(Math.sqrt(i*i+j*j) <= interval) bMask[index] = true;
				else bMask[index] = false;
				bMask2[index] = false;
			}
		}

		// 안에 있는 원형 점을 선택한다
		nCount = 0;
		// prepare pre-defined shifting pattern
		nMaskX[nCount] = interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = -interval; nMaskY[nCount++] = 0;
		nMaskX[nCount] = 0; nMaskY[nCount++] = interval;
		nMaskX[nCount] = 0; nMaskY[nCount++] = -interval; 

		dirX[0] = -1; dirY[0] = 0;
		dirX[1] = 0; dirY[1] = -1;
		dirX[2] = 1; dirY[2] = 0;
		dirX[3] = 0; dirY[3] = 1;

		dirX[4] = 1; dirY[4] = 1;
		dirX[5] = 1; dirY[5] = -1;
		dirX[6] = -1; dirY[6] = -1;
		dirX[7] = -1; dirY[7] = 1;

		// 원의 경계점 선정
		for(i=-interval+1; i<= interval-1; i++) {
			for(j=-interval+1; j<= interval-1; j++) {
				if(!(i==0 && j == 0)) {
					index = (i+interval) + ((j+interval)*nMaskWidth);
					bTrue = false;
					// 마스크의 경계일 때
					if(bMask[index]) {
						for(k=0; k<8; k++) {
							// interval을 더한 것은 탐색영역(mask)을 진짜 주소 영역으로 바꿈
							index2 = (dirX[k]+i+interval) + (dirY[k]+j+interval)*nMaskWidth;

							if(!bMask[index2]) bTrue = true;
						}

						if(bTrue) {
							nMaskX[nCount] = i; nMaskY[nCount++] = j;
							bMask2[index] = true;
						}
					}
				}
			}
		}

		// 경계선에 있는 부분을 차례대로 정렬한다 
		cPointX = interval-1; 
		cPointY = 0;

		bTrue = true;
		bMask2[(cPointX+interval)+((0+interval)*nMaskWidth)] = false;
		nOrderPtX = new int[nCount-4];
		nOrderPtY = new int[nCount-4];
		nCountOrder = 0;
		nOrderPtX[nCountOrder] = cPointX;
		nOrderPtY[nCountOrder++] = cPointY;

		// 원의 주변을 시계방향으로 순서 부여
		while(bTrue) {
			bExist = false;
			for(k=0; k<4; k++) {
				// 윈도우 안이지만 원의 경계이면
				index = (dirX[k]+cPointX+interval) + ((dirY[k]+cPointY+interval)*nMaskWidth);

				if(bMask2[index]) {
					cPointX += dirX[k];
					cPointY += dirY[k];
					bMask2[(cPointX+interval) + ((cPointY+interval)*nMaskWidth)] = false;
					bExist = true;
					nOrderPtX[nCountOrder] = cPointX;
					nOrderPtY[nCountOrder++] = cPointY;
					break;
				}
			}
			if(!bExist) bTrue = false;
		}

		tImage = new int[width*height];
		System.arraycopy(sImage, 0, tImage, 0, sImage.length);

		for(j=0; j<height; j++) {
			for(i=0; i<width; i++) {
				index = i+j*width;
				nSum = nPCount = 0;
				val = tImage[index];
				
				// Only pixels darker than 120 are processed; all others become 0. Unlike
				// makeWrinkleImage, there is no cutoff at 30.
				if(val < 120) {
					for(k=0; k<nCount; k++) {
						if(nMaskX[k]+i >= 0 && nMaskX[k]+i < width
								&& nMaskY[k]+j >= 0 && nMaskY[k]+j < height ) {
							index2 = nMaskX[k]+i + (nMaskY[k]+j)*width;
							dx = tImage[index2];
							nPCount++;
							dx -= val; // Wrinkle Extraction
							if(dx < 0) dx = 0;
							nSum +=	dx;
						}
					}
					val = binner ? val>180 ? 0:(180-val)/2: 0;
					val += (nSum*10/nPCount);
					sImage[index] = val>255 ? 255:val;
				} else sImage[index] = 0;
			}
		}
	}
}
