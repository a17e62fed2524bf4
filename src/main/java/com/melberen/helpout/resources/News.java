package com.melberen.helpout.resources;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melberen.helpout.HelpOut;
import com.melberen.helpout.utility.media.AsyncImageLoaderGET;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One news entry parsed from an XML node. Its picture is fetched in the background, as MoreGame
 * fetches its icon, and shown in whatever ImageView is attached when it arrives.
 */
public class News implements AsyncImageLoaderGET.ImageCallback
{

    private int id;
    private String titolo;
    private String data;
    private String testo;
    private String link;
    private ImageView imageView;
    private Bitmap bitmap;
    private Activity activity;

    private static final String ATTR_ID = "id";
    private static final String TAG_DATA = "data";

    /**
     * Returns null on any exception: a missing or non-numeric id attribute, or a known child
     * element with no text node.
     */
    public static News newInstance(Node node, Context c)
    {
        try
        {
            News n = new News();
            n.id = Integer.parseInt(node.getAttributes().getNamedItem(ATTR_ID).getNodeValue());

            NodeList nodes = node.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node childNode = nodes.item(i);
                String nodeName = childNode.getNodeName();
                if (CommManager.TAG_TITLE.equals(nodeName))
                    n.titolo = childNode.getFirstChild().getNodeValue();
                else if (TAG_DATA.equals(nodeName))
                    n.data = childNode.getFirstChild().getNodeValue();
                else if (CommManager.TAG_TEXT.equals(nodeName))
                    n.testo = childNode.getFirstChild().getNodeValue();
                else if (CommManager.TAG_LINK.equals(nodeName))
                    n.link = childNode.getFirstChild().getNodeValue();
            }

            String url = (HelpOut.isAmazonKindle ? Constants.NEWS_URL_AMAZON : Constants.NEWS_URL) + n.id;
            AsyncImageLoaderGET imageLoader = new AsyncImageLoaderGET(url, n, n.id, c);
            imageLoader.setDim(62);
            imageLoader.start();

            return n;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public String getTitolo()
    {
        return titolo;
    }

    public String getData()
    {
        return data;
    }

    public String getTesto()
    {
        return testo;
    }

    public String getLink()
    {
        return link;
    }

    public void setActivity(Activity a)
    {
        this.activity = a;
    }

    public void setImageView(ImageView imageView)
    {
        this.imageView = imageView;
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
    }

    /**
     * Keeps the bitmap so a later setImageView still shows it; an attached view gets it on the UI
     * thread.
     */
    @Override
    public void onImageReceived(int imageId, final Bitmap bitmap)
    {
        this.bitmap = bitmap;
        final ImageView view = imageView;
        if (view != null && bitmap != null && activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    view.setImageBitmap(bitmap);
                }
            });
        }
    }
}
