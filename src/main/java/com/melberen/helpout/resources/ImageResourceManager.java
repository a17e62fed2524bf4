/*
 * Maps a skin index (0 to 8) and turn parity to drawable resource ids, and decodes, scales,
 * rotates and caches piece bitmaps. The constructor copies one row of each parallel table into a
 * SkinImageResources per skin, so every table must keep nine rows in the same skin order. getImage
 * picks a drawable by player flag, piece size, parity and orientation, chooses among variants with
 * a caller-supplied random value, and memoizes the result in a map keyed by id and orientation;
 * emptyCache drops that map. The single instance comes from getInstance, and a Context must be
 * stored through getInstance(Context) before any decode, since decoding reads resources through
 * that field.
 */
package com.melberen.helpout.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.melberen.helpout.R;

import java.util.HashMap;

/**
 * Apart from the lookup tables, the only mutable state is the bitmap cache, the lazily built
 * decode options and the stored context, all shared by every caller of the single instance.
 */
public class ImageResourceManager
{
    
    /**
     * Assigned only by getInstance(Context), each call replacing the previous value; getImage and
     * getBackgroundImage dereference it when they decode.
     */
    private Context context;
    /**
     * One entry per skin, filled in the constructor and indexed directly by the skin argument, so
     * skin must lie in 0..8.
     */
    private SkinImageResources[] ir;
    
    /**
     * Horizontal two-cell piece variants for odd turns, one row per skin; rows have different
     * lengths and getImage picks one element per call using the random argument.
     */
    private final int[][] ir_Oddt2 = 
    {
        {
            R.drawable.cute2_1, R.drawable.cute2_4,
            R.drawable.cute2_5,
        }, 
        {
            R.drawable.glow_2_1, R.drawable.glow_2_2,
        },
        {
            R.drawable.sushi_2_1, R.drawable.sushi_2_2,
            R.drawable.sushi_2_3,
        },
        {
            R.drawable.asphalt_2, R.drawable.asphalt_2,    
        }, 
        {
            R.drawable.wood2_o,    
        }, 
        {
            R.drawable.farm_2_1, R.drawable.farm_2_2,
            R.drawable.farm_2_3, R.drawable.farm_2_4,
            R.drawable.farm_2_5,
        },
        {
            R.drawable.sun_2, R.drawable.sun_2,
        }, 
        {
            R.drawable.yin_white2,    
        },
        {
            R.drawable.chalk2,    
        }    
    }; 
    
    /**
     * Tables ending in V are chosen when getImage is called with horizontal false. Those bitmaps
     * are then rotated by -90 degrees.
     */
    private final int[][] ir_Oddt2V = 
    {
        {
            R.drawable.cute2_2_v, R.drawable.cute2_3_v,
        }, 
        {
            R.drawable.glow_2_1, R.drawable.glow_2_2,
        },
        {
            R.drawable.sushi_2_1, R.drawable.sushi_2_2,
            R.drawable.sushi_2_3,
        },
        {
            R.drawable.asphalt_2, R.drawable.asphalt_2,  
        }, 
        {
            R.drawable.wood2,    
        }, 
        {
            R.drawable.farm_2_1, R.drawable.farm_2_2,
            R.drawable.farm_2_3, R.drawable.farm_2_4,
            R.drawable.farm_2_5,
        },
        {
            R.drawable.sun_2, R.drawable.sun_2,
        }, 
        {
            R.drawable.yin_white2v,   
        },
        {
            R.drawable.chalk2,    
        }    
    }; 
    
    /**
     * Horizontal three-cell variants for odd turns; the sushi row lists the _v drawables here and
     * the plain ones in ir_Oddt3V.
     */
    private final int[][] ir_Oddt3 = 
    {
        {
            R.drawable.cute3_1, R.drawable.cute3_2,
            R.drawable.cute3_3,
        }, 
        {
            R.drawable.glow_3_1, R.drawable.glow_3_2,
        },
        {
            R.drawable.sushi_3_1_v, R.drawable.sushi_3_2_v,
            R.drawable.sushi_3_3_v,
        },
        {
            R.drawable.asphalt_3, R.drawable.asphalt_3,    
        }, 
        {
            R.drawable.wood3_o,    
        }, 
        {
            R.drawable.farm_3_1, R.drawable.farm_3_2,
        },
        {
            R.drawable.sun_3, R.drawable.sun_3,
        }, 
        {
            R.drawable.yin_white3  
        },
        {
            R.drawable.chalk3    
        }    
    }; 
    
    /**
     * Vertical three-cell variants for odd turns; getImage scales them like horizontal ones and
     * then rotates them by -90 degrees.
     */
    private final int[][] ir_Oddt3V = 
    {
        {
            R.drawable.cute3_1_v, R.drawable.cute3_2_v,
            R.drawable.cute3_3_v,
        }, 
        {
            R.drawable.glow_3_1, R.drawable.glow_3_2,  
        },
        {
            R.drawable.sushi_3_1, R.drawable.sushi_3_2,
            R.drawable.sushi_3_3,
        },
        {
            R.drawable.asphalt_3, R.drawable.asphalt_3,    
        }, 
        {
            R.drawable.wood3,    
        }, 
        {
            R.drawable.farm_3_1, R.drawable.farm_3_2, 
        },
        {
            R.drawable.sun_3, R.drawable.sun_3,
        }, 
        {
            R.drawable.yin_white_3v, 
        },
        {
            R.drawable.chalk3,    
        }    
    }; 
    
    /**
     * Player drawable per skin for odd turns; it differs from ir_Evenpl only at index 7.
     */
    private final int[] ir_Oddpl = 
    {
        R.drawable.cute_p, R.drawable.glow_p, 
                R.drawable.sushi_p, R.drawable.asphalt_p, 
                R.drawable.wood_p, R.drawable.farm_p, 
                R.drawable.sun_p, R.drawable.yin_black_p,
                R.drawable.chalk_p
    }; 
    
    /**
     * Board drawable per skin for odd turns, decoded and scaled by getBackgroundImage; it holds
     * the same ids as ir_EvenBgr.
     */
    private final int[] ir_OddBgr = 
    {
        R.drawable.cute_board, R.drawable.glow_board,
                R.drawable.sushi_board, R.drawable.asphalt_board,
                R.drawable.wood_board, R.drawable.farm_board,
                R.drawable.sun_board, R.drawable.yin_board,
                R.drawable.chalk_board
    };
    
    /**
     * Top-strip ids per skin for odd turns, returned undecoded by getUpperBackgrundImage.
     */
    private final int[] ir_OddUpperBgr = 
    {
        R.drawable.cute_top, R.drawable.glow_top,
                R.drawable.sushi_top, R.drawable.asphalt_top,
                R.drawable.wood_top, R.drawable.farm_top,
                R.drawable.sun_top, R.drawable.cute_top, 
                R.drawable.chalk_top
    };
    
    /**
     * Bottom-strip ids per skin for odd turns, returned undecoded by getLowerBackgrundImage.
     */
    private final int[] ir_OddLowerBgr = 
    {
        R.drawable.cute_bottom, R.drawable.glow_bottom,
                R.drawable.sushi_bottom, R.drawable.asphalt_bottom,
                R.drawable.wood_bottom, R.drawable.farm_bottom,
                R.drawable.sun_bottom, R.drawable.cute_bottom, 
                R.drawable.chalk_bottom
    };
    
    /**
     * Even-turn horizontal two-cell variants; identical to ir_Oddt2 except row 7.
     */
    private final int[][] ir_Event2 = 
    {
        {
            R.drawable.cute2_1, R.drawable.cute2_4,
            R.drawable.cute2_5,
        }, 
        {
            R.drawable.glow_2_1, R.drawable.glow_2_2,
        },
        {
            R.drawable.sushi_2_1, R.drawable.sushi_2_2,
            R.drawable.sushi_2_3,
        },
        {
            R.drawable.asphalt_2, R.drawable.asphalt_2,    
        }, 
        {
            R.drawable.wood2_o,    
        }, 
        {
            R.drawable.farm_2_1, R.drawable.farm_2_2,
            R.drawable.farm_2_3, R.drawable.farm_2_4,
            R.drawable.farm_2_5,
        },
        {
            R.drawable.sun_2, R.drawable.sun_2,
        }, 
        {
            R.drawable.yin_black2,    
        },
        {
            R.drawable.chalk2,    
        }    
    }; 
    
    /**
     * Even-turn vertical two-cell variants; identical to ir_Oddt2V except row 7.
     */
    private final int[][] ir_Event2V = 
    {
        {
            R.drawable.cute2_2_v, R.drawable.cute2_3_v,
        }, 
        {
            R.drawable.glow_2_1, R.drawable.glow_2_2,
        },
        {
            R.drawable.sushi_2_1, R.drawable.sushi_2_2,
            R.drawable.sushi_2_3,
        },
        {
            R.drawable.asphalt_2, R.drawable.asphalt_2,    
        }, 
        {
            R.drawable.wood2,    
        }, 
        {
            R.drawable.farm_2_1, R.drawable.farm_2_2,
            R.drawable.farm_2_3, R.drawable.farm_2_4,
            R.drawable.farm_2_5,
        },
        {
            R.drawable.sun_2, R.drawable.sun_2,
        }, 
        {
            R.drawable.yin_black2v,    
        },
        {
            R.drawable.chalk2,    
        }    
    }; 
    
    /**
     * Even-turn horizontal three-cell variants; identical to ir_Oddt3 except row 7.
     */
    private final int[][] ir_Event3 = 
    {
        {
            R.drawable.cute3_1, R.drawable.cute3_2,
            R.drawable.cute3_3,
        }, 
        {
            R.drawable.glow_3_1, R.drawable.glow_3_2,
        },
        {
            R.drawable.sushi_3_1_v, R.drawable.sushi_3_2_v,
            R.drawable.sushi_3_3_v,
        },
        {
            R.drawable.asphalt_3, R.drawable.asphalt_3,   
        }, 
        {
            R.drawable.wood3_o,    
        }, 
        {
            R.drawable.farm_3_1, R.drawable.farm_3_2,
        },
        {
            R.drawable.sun_3, R.drawable.sun_3,
        }, 
        {
            R.drawable.yin_black3,
        },
        {
            R.drawable.chalk3,    
        }    
    }; 
    
    /**
     * Even-turn vertical three-cell variants; identical to ir_Oddt3V except row 7.
     */
    private final int[][] ir_Event3V = 
    {
        {
            R.drawable.cute3_1_v, R.drawable.cute3_2_v,
            R.drawable.cute3_3_v,
        }, 
        {
            R.drawable.glow_3_1, R.drawable.glow_3_2,  
        },
        {
            R.drawable.sushi_3_1, R.drawable.sushi_3_2,
            R.drawable.sushi_3_3,
        },
        {
            R.drawable.asphalt_3, R.drawable.asphalt_3,    
        }, 
        {
            R.drawable.wood3,    
        }, 
        {
            R.drawable.farm_3_1, R.drawable.farm_3_2,
        },
        {
            R.drawable.sun_3, R.drawable.sun_3,
        }, 
        {
            R.drawable.yin_black3v,
        },
        {
            R.drawable.chalk3,    
        }    
    }; 
    
    /**
     * Player drawable per skin for even turns, read by getImage when isPlayer is true and the turn
     * is even.
     */
    private final int[] ir_Evenpl = 
    {
        R.drawable.cute_p, R.drawable.glow_p, 
                R.drawable.sushi_p, R.drawable.asphalt_p, 
                R.drawable.wood_p, R.drawable.farm_p, 
                R.drawable.sun_p, R.drawable.yin_white_p,
                R.drawable.chalk_p
    }; 
    
    /**
     * Board drawable per skin for even turns, read by getBackgroundImage.
     */
    private final int[] ir_EvenBgr = 
    {
        R.drawable.cute_board, R.drawable.glow_board,
                R.drawable.sushi_board, R.drawable.asphalt_board,
                R.drawable.wood_board, R.drawable.farm_board,
                R.drawable.sun_board, R.drawable.yin_board,
                R.drawable.chalk_board
    };
    
    /**
     * Top-strip ids per skin for even turns, returned by getUpperBackgrundImage.
     */
    private final int[] ir_EvenUpperBgr = 
    {
        R.drawable.cute_top, R.drawable.glow_top,
                R.drawable.sushi_top, R.drawable.asphalt_top,
                R.drawable.wood_top, R.drawable.farm_top,
                R.drawable.sun_top, R.drawable.cute_top, 
                R.drawable.chalk_top
    };
    
    /**
     * Bottom-strip ids per skin for even turns, returned by getLowerBackgrundImage.
     */
    private final int[] ir_EvenLowerBgr = 
    {
        R.drawable.cute_bottom, R.drawable.glow_bottom,
                R.drawable.sushi_bottom, R.drawable.asphalt_bottom,
                R.drawable.wood_bottom, R.drawable.farm_bottom,
                R.drawable.sun_bottom, R.drawable.cute_bottom, 
                R.drawable.chalk_bottom
    };
    
    /**
     * Keyed by the resource id followed by the horizontal flag, so an id used in both directions is
     * cached as two bitmaps.
     */
    private HashMap<String, Bitmap> hm = new HashMap<String, Bitmap>();
    
    /**
     * Built lazily by whichever of getImage or getBackgroundImage decodes first, then reused for
     * every later decode, including its 16 * 1024 byte scratch buffer.
     */
    private BitmapFactory.Options opt;
    
    /**
     * Per-skin bundle of drawable ids; the setters store references to rows of the outer tables
     * rather than copies, so writing into an array returned by a getter changes the table row
     * itself.
     */
    private class SkinImageResources
    {
        
        public int[] getTipi2Odd()
        {
            return tipi2Odd;
        }
        
        public int[] getTipi2OddV()
        {
            return tipi2OddV;
        }
        
        public void setTipi2Odd(int[] tipi2Odd)
        {
            this.tipi2Odd = tipi2Odd;
        }
        
        public void setTipi2OddV(int[] tipi2OddV)
        {
            this.tipi2OddV = tipi2OddV;
        }
        
        public int[] getTipi3Odd()
        {
            return tipi3Odd;
        }
        
        public int[] getTipi3OddV()
        {
            return tipi3OddV;
        }
        
        public void setTipi3Odd(int[] tipi3Odd)
        {
            this.tipi3Odd = tipi3Odd;
        }
        
        public void setTipi3OddV(int[] tipi3OddV)
        {
            this.tipi3OddV = tipi3OddV;
        }
        
        public int[] getTipi2Even()
        {
            return tipi2Even;
        }
        
        public int[] getTipi2EvenV()
        {
            return tipi2EvenV;
        }
        
        public void setTipi2Even(int[] tipi2Even)
        {
            this.tipi2Even = tipi2Even;
        }
        
        public void setTipi2EvenV(int[] tipi2EvenV)
        {
            this.tipi2EvenV = tipi2EvenV;
        }
        
        public int[] getTipi3Even()
        {
            return tipi3Even;
        }
        
        public int[] getTipi3EvenV()
        {
            return tipi3EvenV;
        }
        
        public void setTipi3Even(int[] tipi3Even)
        {
            this.tipi3Even = tipi3Even;
        }
        
        public void setTipi3EvenV(int[] tipi3EvenV)
        {
            this.tipi3EvenV = tipi3EvenV;
        }
        /**
         * These fields are public, but the outer class reads and writes them only through the
         * accessors.
         */
        public int[] tipi2Even;
        public int[] tipi2EvenV;
        
        public int[] tipi3Even;
        public int[] tipi3EvenV;
        
        public int getPlayerOdd()
        {
            return playerOdd;
        }
        
        public void setPlayerOdd(int playerOdd)
        {
            this.playerOdd = playerOdd;
        }
        
        public int getPlayerEven()
        {
            return playerEven;
        }
        
        public void setPlayerEven(int playerEven)
        {
            this.playerEven = playerEven;
        }
        
        public int getBackgroundOdd()
        {
            return backgroundOdd;
        }
        
        public void setBackgroundOdd(int backgroundOdd)
        {
            this.backgroundOdd = backgroundOdd;
        }
        
        public int getBackgroundEven()
        {
            return backgroundEven;
        }
        
        public void setBackgroundEven(int backgroundEven)
        {
            this.backgroundEven = backgroundEven;
        }
        
        public int getUpperBackgroundOdd()
        {
            return upperBackgroundOdd;
        }
        
        public void setUpperBackgroundOdd(int upperBackgroundOdd)
        {
            this.upperBackgroundOdd = upperBackgroundOdd;
        }
        
        public int getUpperBackgroundEven()
        {
            return upperBackgroundEven;
        }
        
        public void setUpperBackgroundEven(int upperBackgroundEven)
        {
            this.upperBackgroundEven = upperBackgroundEven;
        }
        
        public int getLowerBackgroundOdd()
        {
            return lowerBackgroundOdd;
        }
        
        public void setLowerBackgroundOdd(int lowerBackgroundOdd)
        {
            this.lowerBackgroundOdd = lowerBackgroundOdd;
        }
        
        public int getLowerBackgroundEven()
        {
            return lowerBackgroundEven;
        }
        
        public void setLowerBackgroundEven(int lowerBackgroundEven)
        {
            this.lowerBackgroundEven = lowerBackgroundEven;
        }
        
        public int[] tipi2Odd;
        public int[] tipi2OddV;
        public int[] tipi3Odd;
        public int[] tipi3OddV;
        public int playerOdd;
        public int playerEven;
        public int backgroundOdd;
        public int backgroundEven;
        public int upperBackgroundOdd;
        public int upperBackgroundEven;
        public int lowerBackgroundOdd;
        public int lowerBackgroundEven;
        
    }
    
    /**
     * Private so the only instance is the one built by the holder class. Index i is read from
     * every table, so each table needs at least nine entries; the literal 9 in the loop must match
     * both the array size and the table lengths.
     */
    private ImageResourceManager()
    {
        hm = new HashMap<String, Bitmap>();
        // Sized by the same literal 9 that bounds the loop below.
        ir = new SkinImageResources[9];
        for (int i = 0; i < 9; i++)
        {
            ir[i] = new SkinImageResources();
            ir[i].setBackgroundEven(ir_EvenBgr[i]);
            ir[i].setBackgroundOdd(ir_OddBgr[i]);
            ir[i].setPlayerEven(ir_Evenpl[i]);
            ir[i].setPlayerOdd(ir_Oddpl[i]);
            ir[i].setTipi2Even(ir_Event2[i]);
            ir[i].setTipi2Odd(ir_Oddt2[i]);
            ir[i].setTipi2EvenV(ir_Event2V[i]);
            ir[i].setTipi2OddV(ir_Oddt2V[i]);
            ir[i].setTipi3Even(ir_Event3[i]);
            ir[i].setTipi3Odd(ir_Oddt3[i]);
            ir[i].setTipi3EvenV(ir_Event3V[i]);
            ir[i].setTipi3OddV(ir_Oddt3V[i]);
            ir[i].setUpperBackgroundEven(ir_EvenUpperBgr[i]);
            ir[i].setLowerBackgroundEven(ir_EvenLowerBgr[i]);
            ir[i].setUpperBackgroundOdd(ir_OddUpperBgr[i]);
            ir[i].setLowerBackgroundOdd(ir_OddLowerBgr[i]);
        }
    }
    
    /**
     * After this, the next getImage for any id decodes again; until then a cached bitmap keeps the
     * size it was scaled to when first built, because the cache key ignores imageSize. System.gc
     * only requests a collection.
     */
    public void emptyCache()
    {
        hm.clear();
        System.gc();
    }
    
    /**
     * Returns the bitmap for one piece or the player marker. isPlayer takes precedence over
     * isTipi2, turn parity picks odd or even tables, and random selects among variants. The result
     * is dim * imageSize - 4 by imageSize - 4 pixels, rotated by -90 degrees whenever horizontal
     * is false, player images included.
     */
    public Bitmap getImage(int imageSize, int skin, int turn, double random,
            boolean isTipi2, boolean horizontal, boolean isPlayer)
    {
        // Width multiplier in cells: stays 2 for two-cell pieces and for the player image, and
        // becomes 3 only in the three-cell branch.
        int dim = 2;
        int id_res;
        // A negative odd turn gives a remainder of -1, which is still non-zero, so it counts as
        // odd.
        boolean odd = turn % 2 != 0;
        // There is no bounds check, so a skin outside 0..8 throws ArrayIndexOutOfBoundsException.
        SkinImageResources s = ir[skin];
        if (isPlayer)
        {
            if (odd)
                id_res = s.getPlayerOdd();
            else 
                id_res = s.getPlayerEven();
        }
        else
        {
            int[] tipi;
            if (isTipi2)
            {
                if (odd)
                {
                    if (horizontal)
                        tipi = s.getTipi2Odd();
                    else 
                        tipi = s.getTipi2OddV();
                }
                else
                {
                    if(horizontal)
                        tipi = s.getTipi2Even();
                    else
                        tipi = s.getTipi2EvenV();
                }
            }
            else
            {
                if (odd)
                {
                    if (horizontal)
                        tipi = s.getTipi3Odd();
                    else 
                        tipi = s.getTipi3OddV();
                }
                else
                {
                    if(horizontal)
                        tipi = s.getTipi3Even();
                    else
                        tipi = s.getTipi3EvenV();
                }
                dim = 3;
            }
            // random must lie in [0, 1); with 1.0 the index would equal the row length. Example: a
            // three-id row with random 0.5 gives floor(1.5) = 1, the middle id, and random 0.99
            // gives floor(2.97) = 2.
            id_res = tipi[(int) (Math.floor(tipi.length * random))];
        }
        
        Bitmap bm;
        // The key is the id's decimal text followed by "true" or "false". Player and piece lookups
        // share this cache and random plays no part in the key, so two calls that land on the same
        // id and orientation get the same Bitmap object back.
        if (hm.containsKey(String.valueOf(id_res)
                + String.valueOf(horizontal)))
        {
            bm = hm.get(String.valueOf(id_res)
                    + String.valueOf(horizontal));
            return bm;
        }
        else
        {
            boolean toRotate = false;
            
            if (!horizontal)
            {
                toRotate = true;
            }
            // Same lazy setup as in getBackgroundImage; whichever method runs first creates the
            // options.
            if (opt == null)
            {
                opt = new BitmapFactory.Options();
                opt.inPurgeable = true;
                opt.inTempStorage = new byte[16 * 1024];
            }
            // Reads resources through the stored context, so getInstance(Context) must have run
            // first.
            bm = BitmapFactory.decodeResource(context.getResources(), id_res, opt);
            
            // Example: imageSize 50 with dim 3 gives 146 by 46 pixels, and with dim 2 gives 96 by
            // 46.
            bm = Bitmap.createScaledBitmap(bm, dim * imageSize - 4,
                    1 * imageSize -4, true);
            if (toRotate)
            {
                // Rotating by -90 swaps the axes, so for imageSize 50 and dim 3 a vertical piece
                // comes out 46 wide and 146 tall.
                Matrix m = new Matrix();
                m.postRotate(-90);
                // Width and height equal the scaled bitmap's full size, so the whole image is
                // rotated rather than a crop of it.
                bm = Bitmap.createBitmap(bm, 0, 0, dim * imageSize - 4,
                        1 * imageSize - 4, m, true);
            }
            // Stored under the same key checked above, so the next call with this id and
            // orientation skips decoding, scaling and rotation.
            hm.put(String.valueOf(id_res)
                    + String.valueOf(horizontal), bm);
            return bm;
        }
    }
    
    /**
     * The canvas is used only for its width: the board is scaled to a square whose side is that
     * width. Nothing is cached here, so every call decodes the drawable again.
     */
    public Bitmap getBackgroundImage(Canvas c, int skin, int turn)
    {
        Bitmap bm;
        if (opt == null)
        {
            opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            opt.inTempStorage = new byte[16 * 1024];
        }
        SkinImageResources s = ir[skin];
        // An odd turn picks the odd board table, an even turn the even one.
        bm = BitmapFactory.decodeResource(context.getResources(),
                turn % 2 != 0 ? s.getBackgroundOdd() : s.getBackgroundEven(), opt);
        bm = Bitmap.createScaledBitmap(bm, c.getWidth(), c.getWidth(), true);
        return bm;
    }
    
    /**
     * Returns the drawable id itself rather than a bitmap, leaving decoding to the caller; an odd
     * turn reads the odd table.
     */
    public int getUpperBackgrundImage(int skin, int turn)
    {
        SkinImageResources s = ir[skin];
        return turn % 2 != 0 ? s.getUpperBackgroundOdd() : s
                .getUpperBackgroundEven();
    }
    
    /**
     * Mirrors getUpperBackgrundImage for the bottom strip, returning an undecoded drawable id
     * chosen by turn parity.
     */
    public int getLowerBackgrundImage(int skin, int turn)
    {
        SkinImageResources s = ir[skin];
        return turn % 2 != 0 ? s.getLowerBackgroundOdd() : s
                .getLowerBackgroundEven();
    }
    
    /** Static inner class - way for singleton creation */
    private static class ImageResourceManagerHolder
    {
        /**
         * Built when the holder class is first initialized, which the JVM does once, on the first
         * access from either getInstance method.
         */
        private static final ImageResourceManager INSTANCE = new ImageResourceManager();
    }
    
    /**
     * Returns the shared instance without touching its context, which stays whatever the last
     * getInstance(Context) stored, or null if none ran.
     */
    public static ImageResourceManager getInstance()
    {
        return ImageResourceManagerHolder.INSTANCE;
    }
    
    public static ImageResourceManager getInstance(Context context)
    {
        
        // Overwrites the context on every call, so later decodes use the most recently passed
        // context.
        ImageResourceManagerHolder.INSTANCE.context = context;
        return ImageResourceManagerHolder.INSTANCE;
    }
    
}
