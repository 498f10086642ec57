/*
 * Learns a 256-colour palette from packed RGB bytes with a self-organising network, then finds the
 * nearest palette entry for a colour. Each network row holds three channel values and, after
 * training, the row's original position. process runs the steps in the order they need: learn
 * trains on values scaled up by 16, unbiasNetwork scales them back to 0..255 and records
 * positions, buildIndexOffsets sorts rows by green and indexes them, and getColorTable writes the
 * palette in original-position order. indexOfNearest depends on the sort and index from the last
 * two steps.
 */
package net.evretro.pandapaint.paint.encoder;

/**
 * Neural-network colour quantizer: learns a 256-entry palette from RGB pixel data
 * and maps colours to their nearest palette index.
 */
class ColorQuantizer {
   /**
    * Maps a row's original position (slot [3]) to the row it occupies after the green sort;
    * getColorTable fills it.
    */
   private int[] networkIndex;

    /**
     * Palette as consecutive R,G,B bytes, 768 in total, allocated once and reused on later calls.
     */
    private byte[] colorTable;

    /**
     * 256 rows of {r, g, b, position}. Channels hold 0..4080 during training and 0..255 after
     * unbiasNetwork.
     */
    protected int[][] network;
    protected int sampleFactor;
    protected int pixelLength;
    protected int decayFactor;
    protected byte[] pixels;

    /**
     * For each green value 0..255, the sorted row where indexOfNearest starts searching.
     */
    protected int[] indexOffsets = new int[256];
    /**
     * Together with bias, a per-row counter that contest updates on every sample.
     */
    protected int[] frequency = new int[256];
    protected int[] bias = new int[256];
    /**
     * Neighbour step sizes indexed by distance from the winning row; 32 entries cover the starting
     * rad of 2048 >> 6 = 32.
     */
    protected int[] radiusPower = new int[32];

	public ColorQuantizer(byte[] image, int pixelLength, int sampleFactor) {
        init(image, pixelLength, sampleFactor);
    }

    public void init(byte[] image, int pixelLength, int sampleFactor) {
		pixels = image;
		this.pixelLength = pixelLength;
		this.sampleFactor = sampleFactor;

        if(network == null) {
            network = new int[256][];
        }
        // Seeds a grey ramp in the training scale: row i gets (i << 12) / 256 = i * 16 in every
        // channel, e.g. row 255 gets 4080. Existing arrays are reused, so a repeat call resets the
        // network in place; slot [3] is left for unbiasNetwork.
        for(int i = 0; i < 256; ++i) {
            if(network[i] == null) {
                network[i] = new int[4];
            }
            int[] b = network[i];
            int j = (i << 12) / 256;
			b[2] = j;
			b[1] = j;
			b[0] = j;
            bias[i] = 256;
            frequency[i] = 0;
        }
	}

    /**
     * Pulls rows on both sides of index, up to range-1 rows away, toward the sample by
     * radiusPower[d]/262144 of each difference, d being the distance from index. Clamping the
     * bounds to -1 and 256 keeps the walk inside rows 0..255. The product 262144 * 4080 is about
     * 1.07e9 and fits in an int.
     */
    protected void alterNeighbours(int range, int index, int r, int g, int b) {
        int minimum = index - range; if (minimum < -1) minimum = -1;
        int maximum = index + range; if (maximum > 256) maximum = 256;
        int d = 1;
        int p = index + 1;
        int n = index - 1;
        while ((p < maximum) || (n > minimum)) {
            int stepSize = radiusPower[d++];
            if (p < maximum) {
                int[] val = network[p++];
                try {
                    val[0] -= (stepSize * (val[0] - r)) / 262144;
                    val[1] -= (stepSize * (val[1] - g)) / 262144;
                    val[2] -= (stepSize * (val[2] - b)) / 262144;
                } catch (Exception e) {}
            }
            if (n > minimum) {
                int[] val = network[n--];
                try {
                    val[0] -= (stepSize * (val[0] - r)) / 262144;
                    val[1] -= (stepSize * (val[1] - g)) / 262144;
                    val[2] -= (stepSize * (val[2] - b)) / 262144;
                } catch (Exception e) {}
            }
        }
    }

    /**
     * At the starting alpha of 1024 the row lands exactly on the sample (val - 1024 * (val - r) /
     * 1024 = r); smaller factors move it proportionally less.
     */
    protected void alterSingle(int modulationFactor, int index, int r, int g, int b) {
        int[] val = network[index];
        val[0] -= (modulationFactor * (val[0] - r)) / 1024;
        val[1] -= (modulationFactor * (val[1] - g)) / 1024;
        val[2] -= (modulationFactor * (val[2] - b)) / 1024;
    }

    public byte[] getColorTable() {
        if(colorTable == null) {
            colorTable = new byte[256 * 3];
        }
        if(networkIndex == null) {
            networkIndex = new int[256];
        }


        // This needs unbiasNetwork to have filled slot [3] and buildIndexOffsets to have carried
        // it through the sort.
        for(int i = 0; i < 256; ++i) {
            networkIndex[(int)network[i][3]] = i;
        }
        int k = 0;
        // Palette entry k is the row whose slot [3] is k, which matches the index indexOfNearest
        // returns; the byte cast keeps the low eight bits.
        for(int l = 0; l < 256; ++l) {
            int i = networkIndex[l];
            colorTable[k++] = (byte)network[i][0];
            colorTable[k++] = (byte)network[i][1];
            colorTable[k++] = (byte)network[i][2];
        }
        return colorTable;
    }

	// Finds the closest neuron and the best biased neuron, updating the bias tables
	protected int contest(int r, int g, int b) {
        int bestd = Integer.MAX_VALUE;
        int bestbiasd = bestd;
        int bestpos = -1;
        int bestbiaspos = bestpos;

        for(int i = 0; i < 256; i++) {


            int[] network_i = network[i];
            int dist = network_i[0] - r;
            if (dist < 0) dist = -dist;
            int a = network_i[1] - g;
            if (a < 0) a = -a;
            dist += a;
            a = network_i[2] - b;
            if (a < 0) a = -a;
            dist += a;
            if (dist < bestd) { bestd = dist; bestpos = i; }
            int biasdist = dist - (frequency[i] >> 12);
            if (biasdist < bestbiasd) { bestbiasd = biasdist; bestbiaspos = i; }
            int betafreq = (bias[i] >> 10);
            bias[i] -= betafreq;
            frequency[i] += (betafreq << 10);
        }
        bias[bestpos] += 64;
        frequency[bestpos] -= 65536;

        return(bestbiaspos);
    }

	// Trains the network on sampled pixels, shrinking learning rate and radius over time
	public void learn() {
        // Inputs under 1509 bytes ignore sampleFactor and visit every pixel. decayFactor grows
        // with the interval, e.g. sampleFactor 10 gives 33, so alpha shrinks more slowly.
        if (pixelLength < 1509) { sampleFactor = 1; }
        decayFactor = 30 + (sampleFactor - 1) / 3;
        byte[] p = pixels;
        int lengthcount = pixelLength;
        // One training step per sampled pixel. With at least 100 samples, alpha and radius decay
        // about 100 times; with fewer, delta is 0 and the loop raises it to 1.
        int samplepixels = lengthcount / (3 * sampleFactor);
        int delta = samplepixels / 100;
        int alpha = 1024;
        int radius = 2048;

        // Radius is stored times 64, so 2048 means 32 rows. radiusPower[i] = alpha * (rad² - i²) *
        // 256 / rad²; i = 0 gives 262144 and i = 16 gives 196608.
        int rad = radius >> 6;
        for (int i = 0; i < rad; ++i) {
            radiusPower[i] =  alpha * (((rad*rad - i * i) * 256) / (rad * rad));
        }
        int step;
        // Byte stride: 3 for small inputs, otherwise 3 times the first of 499, 491, 487 that does
        // not divide pixelLength, falling back to 3 * 503.
        if (pixelLength < 1509) {
            step = 3;
        }
        else if ((pixelLength % 499) != 0) {
            step = 3 * 499;
        }
        else {
            if ((pixelLength % 491) != 0) {
                step = 3 * 491;
            }
            else {

                if ((pixelLength % 487) != 0) {
                    step = 3 * 487;
                }
                else {
                    step = 3 * 503;
                }
            }
        }

        int i = 0;
        int j = 0;

        while (i < samplepixels) {
            // Bytes are read unsigned and shifted left by 4 to match the network's scale.
            int r = (p[j + 0] & 0xff) << 4;
            int g = (p[j + 1] & 0xff) << 4;
            int b = (p[j + 2] & 0xff) << 4;
            int index = contest(r, g, b);



            alterSingle(alpha, index, r, g, b);
            if (rad != 0) alterNeighbours(rad, index, r, g, b); // Alter neighbours

            // Wrapping subtracts one buffer length; since step is a multiple of 3, j stays on a
            // pixel boundary when pixelLength is too.
            j += step; if (j >= lengthcount) j -= lengthcount;

            ++i;
            if (delta == 0) delta = 1;
            // Example: radius 2048 loses 68 and becomes 1980, so rad is 30. Once rad falls to 1 or
            // below it becomes 0, and only the winner is updated.
            if (i % delta == 0) {
                alpha -= alpha / decayFactor;
                radius -= radius / 30;
                rad = radius >> 6;
                if (rad <= 1) rad = 0;
                for (int k = 0; k < rad; ++k) radiusPower[k] = alpha * (((rad * rad - k * k) * 256) / (rad * rad));
            }
        }

    }

	// Sorts the network by green value and builds the green-indexed lookup table
	public void buildIndexOffsets() {
        int previouscol = 0;
        int startpos = 0;
        // Selection sort by green that swaps all four fields, so slot [3] follows its colour.
        // Greens must already be 0..255 because they index indexOffsets.
        for(int i = 0; i < 256; ++i) {
            int smallpos = i;
            int j = i + 1;
			int[] p = network[i];
			int smallval = p[1];

			for(int k = j; k < 256; ++k) {
				int[] q = network[k];
				if(q[1] < smallval) {
					smallpos = k;
					smallval = q[1];
				}
			}
			int[] q = network[smallpos];
			if(i != smallpos) {
				j = q[0]; q[0] = p[0]; p[0] = j;
				j = q[1]; q[1] = p[1]; p[1] = j;
				j = q[2]; q[2] = p[2]; p[2] = j;
				j = q[3]; q[3] = p[3]; p[3] = j;
			}
			// Example: rows 3..6 with green 10, then row 7 with green 13, give indexOffsets[10] =
			// (3 + 7) >> 1 = 5 and indexOffsets[11] = indexOffsets[12] = 7.
			if(smallval != previouscol) {
				indexOffsets[previouscol] = (startpos + i) >> 1;
				while (++previouscol < smallval) {
                    indexOffsets[previouscol] = i;
                }

                startpos = i;
                previouscol = smallval;
			}
		}
        // The last run is closed against row 255, and greens above the largest point to row 255.
        indexOffsets[previouscol] = (startpos + 255) >> 1;
        for(int i = previouscol + 1; i < 256; ++i) {
            indexOffsets[i] = 255;
        }
    }

    /**
     * Searches up and down from indexOffsets[g]. A direction stops once the green difference alone
     * is at least the best distance, which holds because rows are sorted by green. For channels in
     * 0..255 the largest distance is 765 < 1000, so the first row checked sets a candidate.
     */
    public int indexOfNearest(int r, int g, int b) {
        int startpos = indexOffsets[g];
        int i = startpos - 1;
        int mindist = 1000;
        int index = -1;
        while((startpos < 256) || (i >= 0)) {
            if(startpos < 256) {
                int[] p = network[startpos];
			    int dist = p[1] - g;
			    if(dist >= mindist) {
                    startpos = 256;
                }
                else {
                    ++startpos;
                    if(dist < 0) {
                        dist = -dist;
                    }

                    int a = p[0] - r;
                    if(a < 0) {
                        a = -a;
                    }

                    dist += a;
                    if(dist < mindist) {
                        // Blue is added only when red and green together still beat the best,
                        // skipping rows that cannot win.
                        a = p[2] - b;
                        if(a < 0) {
                            a = -a;
                        }

                        dist += a;
                        if(dist < mindist) {
                            mindist = dist;
                            index = p[3];
                        }
                    }
                }
            }
            if(i >= 0) {
                int[] p = network[i];
                int dist = g - p[1];
                if(dist >= mindist) {
                    i = -1;
                }
                else {
                    --i;
                    if(dist < 0) {
                        dist = -dist;
                    }

                    int a = p[0] - r;
                    if(a < 0) {
                        a = -a;
                    }

                    dist += a;
                    if(dist < mindist) {
                        a = p[2] - b;
                        if(a < 0) {
                            a = -a;
                        }

                        dist += a;
                        if(dist < mindist) {
                            mindist = dist;
                            index = p[3];
                        }
                    }
                }
            }
        }
        // Pure black maps to index 0, and any other colour whose nearest entry is 0 is reported as
        // 1.
        if(r == 0 && g == 0 && b == 0) {
            return 0;
        }
        else if(index == 0) {
            return 1;
        }
        else {
            return index;
        }
    }

    public byte[] process() {
        learn();
        unbiasNetwork();
        buildIndexOffsets();
        return getColorTable();
    }

    /**
     * Example: 4080 becomes 255. Slot [3] records each row's position before buildIndexOffsets
     * reorders rows.
     */
    public void unbiasNetwork() {
        for (int i = 0; i < 256; ++i) {
            network[i][0] >>= 4;
            network[i][1] >>= 4;
            network[i][2] >>= 4;
            network[i][3] = i;
        }
    }
}
