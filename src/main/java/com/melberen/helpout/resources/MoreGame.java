/*
 * Models one promoted game read from an XML element, with an id attribute and icon, description,
 * link and price children, and fetches its picture in the background. The two factory methods
 * parse the element, start an AsyncImageLoaderGET that calls back onImageReceived, and return the
 * object before the picture arrives. The picture reaches an ImageView either when setImageView
 * runs after the bitmap is stored, or when onImageReceived posts a BitmapDisplayer to the UI
 * thread, which needs both an ImageView and an Activity set beforehand.
 */
package com.melberen.helpout.resources;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melberen.helpout.utility.media.AsyncImageLoaderGET;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MoreGame implements AsyncImageLoaderGET.ImageCallback
{
    
    /**
     * dim is the side in pixels for square scaling of the displayed bitmap; 0 means show it at its
     * own size.
     */
    private int id, dim;
    private String icon;
    private String description;
    private String link;
    private String price;
    /**
     * Set to null once the image has been received.
     */
    private AsyncImageLoaderGET imageLoader;
    private ImageView imageView;
    /**
     * Null until onImageReceived stores the downloaded bitmap.
     */
    private Bitmap bitmap;
    private Activity activity;

    private static final String ATTR_ID = "id";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_LINK = "link";
    private static final String TAG_PRICE = "price";
    private static final String TAG_ICON = "icon";

    /** inner class to display the bitmap */
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        ImageView imageView;

        public BitmapDisplayer(Bitmap b, ImageView il)
        {
            bitmap = b;
            this.imageView = il;
        }

        /**
         * Reads the outer dim when it runs, not when it was built, so a setImageView call made in
         * between decides the size.
         */
        public void run()
        {
            if (imageView != null && bitmap != null)
            {
                if (dim == 0)
                    imageView.setImageBitmap(bitmap);
                
                else
                    imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, dim, dim, true));
                
            }
        }
    }

    /**
     * Returns null on any exception, such as a missing id attribute, a non-numeric id, or an icon,
     * description, link or price child with no text node. Children with other names, whitespace
     * text nodes among them, are skipped.
     */
    public static MoreGame newInstance(Node node, Context c)
    {
        try
        {
            MoreGame moreGame;

            Node gameId;

            moreGame = new MoreGame();
            int id;

            gameId = node.getAttributes().getNamedItem(ATTR_ID);
            id = Integer.parseInt(gameId.getNodeValue());

            moreGame.setId(id);

            NodeList nodes = node.getChildNodes();
            String nodeName;
            Node childNode;
            String dataValue;
            AsyncImageLoaderGET imageLoader = null;

            for (int i = 0; i < nodes.getLength(); i++)
            {
                childNode = nodes.item(i);
                nodeName = childNode.getNodeName();
                // A repeated tag overwrites the value read earlier.
                if (TAG_ICON.equals(nodeName))
                {
                    dataValue = childNode.getFirstChild().getNodeValue();
                    moreGame.setIcon(dataValue);
                }

                else if (TAG_DESCRIPTION.equals(nodeName))
                {
                    dataValue = childNode.getFirstChild().getNodeValue();
                    moreGame.setDescription(dataValue);
                }

                else if (TAG_LINK.equals(nodeName))
                {
                    dataValue = childNode.getFirstChild().getNodeValue();
                    moreGame.setLink(dataValue);
                }

                else if (TAG_PRICE.equals(nodeName))
                {
                    dataValue = childNode.getFirstChild().getNodeValue();
                    moreGame.setPrice(dataValue);
                }

            }

            // The request identifies the game only by its numeric id.
            String url = "http://www.games-host.example/blocked/viewImage.php?idMoreGame="
                    + moreGame.getId();

            imageLoader = new AsyncImageLoaderGET(url, moreGame, moreGame.getId(), c);
            moreGame.imageLoader = imageLoader;
            // The loader gets 62 here, where newBigInstance passes 110.
            imageLoader.setDim(62);
            // Loading starts before the caller gets the object, so onImageReceived may run before
            // setImageView or setActivity; the stored bitmap lets setImageView show it later.
            imageLoader.start();
            
            return moreGame;

        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Parses exactly as newInstance does and differs only in the extra query parameter and the
     * value passed to setDim.
     */
    public static MoreGame newBigInstance(Node node, Context c)
    {
        try
        {
            MoreGame moreGame;

            Node gameId;

            moreGame = new MoreGame();
            int id;

            gameId = node.getAttributes().getNamedItem(ATTR_ID);
            id = Integer.parseInt(gameId.getNodeValue());

            moreGame.setId(id);

            NodeList nodes = node.getChildNodes();
            String nodeName;
            Node childNode;
            String dataValue;
            AsyncImageLoaderGET imageLoader = null;

            for (int i = 0; i < nodes.getLength(); i++)
            {
                childNode = nodes.item(i);
                nodeName = childNode.getNodeName();
                if (TAG_ICON.equals(nodeName))
                {
                    dataValue = childNode.getFirstChild().getNodeValue();
                    moreGame.setIcon(dataValue);
                }

                else if (TAG_DESCRIPTION.equals(nodeName))
                {
                    dataValue = childNode.getFirstChild().getNodeValue();
                    moreGame.setDescription(dataValue);
                }

                else if (TAG_LINK.equals(nodeName))
                {
                    dataValue = childNode.getFirstChild().getNodeValue();
                    moreGame.setLink(dataValue);
                }

                else if (TAG_PRICE.equals(nodeName))
                {
                    dataValue = childNode.getFirstChild().getNodeValue();
                    moreGame.setPrice(dataValue);
                }

            }

            String url = "http://www.games-host.example/blocked/viewImage.php?imagehp=1&idMoreGame="
                    + moreGame.getId();

            imageLoader = new AsyncImageLoaderGET(url, moreGame, moreGame.getId(), c);
            moreGame.imageLoader = imageLoader;
            imageLoader.setDim(110);
            imageLoader.start();
            
            return moreGame;

        }
        catch (Exception e)
        {
            return null;
        }
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getLink()
    {
        return link;
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public AsyncImageLoaderGET getAsyncImageLoaderGET()
    {
        return imageLoader;
    }

    public void setAsyncImageLoaderGET(AsyncImageLoaderGET al)
    {
        this.imageLoader = al;

    }
    
    public void setActivity(Activity a)
    {
        this.activity = a;
    }

    public ImageView getImageView()
    {
        return imageView;
    }

    /**
     * Resets dim to 0, so a BitmapDisplayer still waiting to run shows the bitmap at its own size.
     */
    public void setImageView(ImageView imageView)
    {
        this.imageView = imageView;
        dim = 0;
        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
            imageView.invalidate();
        }
        
    }
    
    /**
     * Scales a stored bitmap to dim by dim at once; createScaledBitmap rejects a size of zero or
     * less, so dim must be positive when a bitmap is present.
     */
    public synchronized void setImageView(ImageView imageView, int dim)
    {
        this.imageView = imageView;
        this.dim = dim;
        if (bitmap != null)
        {
            imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, dim, dim, true));
            imageView.invalidate();
        }
    }
    
    /**
     * imageId is not used. When imageView or activity is null nothing is posted, but the bitmap is
     * kept so a later setImageView can still show it.
     */
    @Override
    public synchronized void onImageReceived(int imageId, Bitmap bitmap)
    {
        this.bitmap = bitmap;
        imageLoader = null;
        if (imageView != null)
        {
            // The display is handed to the UI thread because ImageView may only be changed there.
            BitmapDisplayer bitmapDisplayer = new BitmapDisplayer(bitmap,
                    imageView);
            if(activity != null)
                activity.runOnUiThread(bitmapDisplayer);

        }
        
    }

    /**
     * Null until the loader has called back.
     */
    public Bitmap getBitmap()
    {
        return bitmap;
    }
}
