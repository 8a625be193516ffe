/*
 * Converts vendor categories between text labels, integer codes and icons, and center-crops
 * Android images to fill a target rectangle, next to fixed role codes and a case-insensitive
 * string comparator. getCategoryInt turns a label into one of the CATEGORY_ codes, while
 * getCategoryDesc and getCategoryIcon turn a code back into a label or an icon entry, so the
 * integer code is the pivot between text and visuals. The two scaleResource overloads and
 * scaleBitmap crop a source image to the aspect ratio of a RectF, draw it into a new ARGB_8888
 * bitmap sized from that rect, and wrap the result in a BitmapDrawable. Every method and field is
 * static, and the only state apart from constants is the reassignable comparator field.
 */
package com.eltara.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;

import java.util.Comparator;

/**
 * General GTA constants and helpers: user roles, vendor categories and image scaling
 */
public class GTA {

    public static final String GTA_SKU = "gta_vendor_monthly";

    /**
     * Role codes run 0 to 3 with VENDOR first; they are separate from the category codes below, so
     * the same integer can mean a role in one place and a category in another.
     */
    public static final int VENDOR = 0;
    public static final int BRIDE  = 1;
    public static final int GROOM = 2;
    public static final int FAMILY = 3;

    /**
     * Sentinel that getCategoryInt returns when no label matches; getCategoryDesc gives an empty
     * label for it and getCategoryIcon falls back to its default icon.
     */
    public final static int CATEGORY_NONE     = -1;
    /**
     * Category codes run without gaps from 0 to 41, forty-two in all, and each of the three lookup
     * methods below tests them in this same order.
     */
    public static final int CATEGORY_ACCESSORIES = 0;
    public static final int CATEGORY_ALTERATIONS = 1;
    public static final int CATEGORY_BNBPARTIES = 2;
    public static final int CATEGORY_GOWNS = 3;
    public static final int CATEGORY_ROBES_GIFTS = 4;
    public static final int CATEGORY_BRIDESMAIDS = 5;
    public static final int CATEGORY_CAKES = 6;
    public static final int CATEGORY_CALLIGRAPHY = 7;
    public static final int CATEGORY_CATERERS = 8;
    public static final int CATEGORY_CHILD_WEAR = 9;
    public static final int CATEGORY_DANCE = 10;
    public static final int CATEGORY_DECOR_RENTALS = 11;
    public static final int CATEGORY_DESTINATION = 12;
    public static final int CATEGORY_DJ_EMCEE = 13;
    public static final int CATEGORY_DOVES = 14;
    public static final int CATEGORY_ENTERTAINMENT = 15;
    public static final int CATEGORY_SECURITY = 16;
    public static final int CATEGORY_PLANNERS = 17;
    public static final int CATEGORY_FAVOURS = 18;
    public static final int CATEGORY_FINANCIAL_PLANNERS = 19;
    public static final int CATEGORY_FITNESS = 20;
    public static final int CATEGORY_FLORISTS = 21;
    public static final int CATEGORY_FOOD_TRUCKS = 22;
    public static final int CATEGORY_HAIR_MAKEUP = 23;
    public static final int CATEGORY_HANDMADE = 24;
    public static final int CATEGORY_HONEYMOON = 25;
    public static final int CATEGORY_INVITATIONS = 26;
    public static final int CATEGORY_JEWELLERY = 27;
    public static final int CATEGORY_LASHES_SPA = 28;
    public static final int CATEGORY_LIMOUSINE = 29;
    public static final int CATEGORY_LIVE_MUSIC = 30;
    public static final int CATEGORY_MEDI_SPA = 31;
    public static final int CATEGORY_MENS_FASHION = 32;
    public static final int CATEGORY_OFFICIANTS = 33;
    public static final int CATEGORY_PHOTO_BOOTHS = 34;
    public static final int CATEGORY_PHOTOGRAPHERS = 35;
    public static final int CATEGORY_RESTAURANTS = 36;
    public static final int CATEGORY_SWEET_TABLES = 37;
    public static final int CATEGORY_VENUES = 38;
    public static final int CATEGORY_VIDEOGRAPHY = 39;
    public static final int CATEGORY_WEBSITES = 40;
    public static final int CATEGORY_EVENTS_SHOWS = 41;

    /**
     * Orders strings alphabetically while ignoring case, so sorting with it puts "apple" before
     * "Banana"; a null element throws NullPointerException because toString is called on each
     * argument.
     */
    public static Comparator<String> ALPHA_STRING = new Comparator<String>() {
        public int compare(String object1, String object2) {
            return String.CASE_INSENSITIVE_ORDER.compare(object1.toString(), object2.toString());
        }
    };

    /**
     * Matching is case-sensitive and by substring, so a longer text such as "Top Venues" still
     * maps to CATEGORY_VENUES; when a text contains two labels the first test in this list wins,
     * e.g. "Venues and Caterers" yields CATEGORY_CATERERS (8) because Caterers is checked first. A
     * null category throws NullPointerException.
     */
    public static int getCategoryInt(String category)
    {
        // These labels are the same strings getCategoryDesc returns, and none of them contains a
        // label tested earlier, so every label from getCategoryDesc maps back to its own code.
        if (category.contains("Accessories"))
            return CATEGORY_ACCESSORIES;
        if (category.contains("Alterations"))
            return CATEGORY_ALTERATIONS;
        if (category.contains("Bachelor/Bachelorette"))
            return CATEGORY_BNBPARTIES;
        if (category.contains("Bridal Gowns"))
            return CATEGORY_GOWNS;
        if (category.contains("Robes and Gifts"))
            return CATEGORY_ROBES_GIFTS;
        if (category.contains("Bridesmaid Dresses"))
            return CATEGORY_BRIDESMAIDS;
        if (category.contains("Cakes"))
            return CATEGORY_CAKES;
        if (category.contains("Calligraphy"))
            return CATEGORY_CALLIGRAPHY;
        if (category.contains("Caterers"))
            return CATEGORY_CATERERS;
        if (category.contains("Children's Wear"))
            return CATEGORY_CHILD_WEAR;
        if (category.contains("Dance Lessons"))
            return CATEGORY_DANCE;
        if (category.contains("Decor Rentals"))
            return CATEGORY_DECOR_RENTALS;
        if (category.contains("Destination Wedding"))
            return CATEGORY_DESTINATION;
        if (category.contains("DJ / EMCEE"))
            return CATEGORY_DJ_EMCEE;
        if (category.contains("Dove Release"))
            return CATEGORY_DOVES;
        if (category.contains("Entertainment"))
            return CATEGORY_ENTERTAINMENT;
        if (category.contains("Security"))
            return CATEGORY_SECURITY;
        if (category.contains("Wedding Planners"))
            return CATEGORY_PLANNERS;
        if (category.contains("Wedding Favours"))
            return CATEGORY_FAVOURS;
        if (category.contains("Financial Planners"))
            return CATEGORY_FINANCIAL_PLANNERS;
        if (category.contains("Fitness"))
            return CATEGORY_FITNESS;
        if (category.contains("Florists"))
            return CATEGORY_FLORISTS;
        if (category.contains("Food Trucks"))
            return CATEGORY_FOOD_TRUCKS;
        if (category.contains("Hair and Makeup"))
            return CATEGORY_HAIR_MAKEUP;
        if (category.contains("Handmade Designs"))
            return CATEGORY_HANDMADE;
        if (category.contains("Honeymoon"))
            return CATEGORY_HONEYMOON;
        if (category.contains("Invitations"))
            return CATEGORY_INVITATIONS;
        if (category.contains("Jewellery"))
            return CATEGORY_JEWELLERY;
        if (category.contains("Nail and Lash Spa"))
            return CATEGORY_LASHES_SPA;
        if (category.contains("Limousine"))
            return CATEGORY_LIMOUSINE;
        if (category.contains("Live Music"))
            return CATEGORY_LIVE_MUSIC;
        if (category.contains("Medi Spa"))
            return CATEGORY_MEDI_SPA;
        if (category.contains("Men's Fashion"))
            return CATEGORY_MENS_FASHION;
        if (category.contains("Officiants"))
            return CATEGORY_OFFICIANTS;
        if (category.contains("Photo Booths"))
            return CATEGORY_PHOTO_BOOTHS;
        if (category.contains("Photographers"))
            return CATEGORY_PHOTOGRAPHERS;
        if (category.contains("Restaurants"))
            return CATEGORY_RESTAURANTS;
        if (category.contains("Sweet Tables"))
            return CATEGORY_SWEET_TABLES;
        if (category.contains("Venues"))
            return CATEGORY_VENUES;
        if (category.contains("Videography"))
            return CATEGORY_VIDEOGRAPHY;
        if (category.contains("Websites"))
            return CATEGORY_WEBSITES;
        if (category.contains("Events and Shows"))
            return CATEGORY_EVENTS_SHOWS;
        // Text matching none of the forty-two labels is reported as CATEGORY_NONE rather than an
        // error.
        return CATEGORY_NONE;
    }

    /**
     * scaleResource - stretch an image to fill the size of the display
     * the activity belongs to
     */
    public static BitmapDrawable scaleResource(Activity activity, int resource)
    {
        // The target size comes from the activity's default display in pixels, so the image is
        // cropped to the screen's aspect ratio rather than to any view's size.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The rect starts at the origin, which the three-argument overload relies on because it
        // reads right and bottom as width and height.
        RectF dest = new RectF(0,0, size.x, size.y);
        return scaleResource(activity, resource,dest);
    }

    /**
     * scaleResource - scale a drawable resource to fill
     * rect
     */

    public static BitmapDrawable scaleResource(Activity activity, int resource, RectF rect)
    {
        // BitmapFactory.decodeResource returns null for a resource it cannot decode, in which case
        // getWidth below throws NullPointerException.
        Bitmap bitmap_image = BitmapFactory.decodeResource(activity.getResources(),resource);
        int sourceImageWidth = bitmap_image.getWidth();
        int sourceImageHeight = bitmap_image.getHeight();
        // Width and height are taken from right and bottom, not from width() and height(), so a
        // rect with a non-zero left or top still gets a canvas that reaches from zero to its right
        // and bottom edges.
        int backGroundWidth = (int) rect.right;
        int backGroundHeight = (int) rect.bottom;
        double backgroundRatio = (double) backGroundWidth / (double) backGroundHeight;
        // The crop keeps the full source height and cuts the sides to the target's aspect ratio.
        // For a 1000x800 source and a 400x800 rect, the ratio is 0.5, scaleWidth is 400 and x is
        // 300, so source columns 300..700 are drawn. A target wider than the source keeps the
        // full width and cuts the top and bottom instead.
        int scaleWidth = (int) (sourceImageHeight * backgroundRatio);
        int scaleHeight = sourceImageHeight;
        // Wider-target case: for a 1000x800 source and a 1600x800 rect the ratio is 2.0,
        // scaleWidth would be 1600, so it is capped at 1000, scaleHeight becomes 500 and y is 150,
        // drawing source rows 150..650.
        if (scaleWidth > sourceImageWidth) {
            scaleWidth = sourceImageWidth;
            scaleHeight = (int) (sourceImageWidth / backgroundRatio);
        }
        // Halving the leftover width or height centers the crop window, so the same amount is cut
        // from both sides.
        int x = (sourceImageWidth- scaleWidth) / 2;
        int y = (sourceImageHeight - scaleHeight) / 2;

        // The output is allocated at the full target size with 4 bytes per pixel, so a 1080x1920
        // target takes about 8.3 MB of memory for this bitmap alone.
        Bitmap overlappedImage = Bitmap.createBitmap(backGroundWidth, backGroundHeight, Bitmap.Config.ARGB_8888);
        Paint wallpaperPaint = new Paint();
        Canvas canvas = new Canvas(overlappedImage);
        Path clipper = new Path();
        clipper.addRect(rect, Path.Direction.CW);

        // Clip the X,Y margins
        canvas.clipPath(clipper);
        // The cropped source window is stretched into rect; because its aspect ratio already
        // matches rect's, the image keeps its proportions apart from integer rounding.
        canvas.drawBitmap(bitmap_image,new Rect(x,y,scaleWidth+x,scaleHeight+y),rect,wallpaperPaint);
        // postScale(1, 1) leaves the matrix as identity, so the following createBitmap keeps the
        // exact size of the drawn canvas.
        Matrix mat = new Matrix();
        mat.postScale(1, 1);
        Bitmap scaledImageBMP = Bitmap.createBitmap(overlappedImage,0,0, backGroundWidth, backGroundHeight, mat, true);
        // The drawable wraps the final bitmap built here; the decoded resource bitmap is not
        // referenced after this method returns.
        return new BitmapDrawable(scaledImageBMP);
    }
    /**
     * Same crop-and-draw steps as scaleResource but on a bitmap the caller already holds; here the
     * branch is chosen by the target's orientation alone, not by comparing it to the source's
     * shape.
     */
    public static BitmapDrawable scaleBitmap(Bitmap bitmap_image, RectF rect)
    {
        int sourceImageWidth = bitmap_image.getWidth();
        int sourceImageHeight = bitmap_image.getHeight();
        int backGroundWidth = (int) rect.right;
        int backGroundHeight = (int) rect.bottom;
        int scaleWidth = 0;
        int scaleHeight = 0;
        int x = 0;
        int y = 0;

        // Portrait target: the full source height is kept and the sides are cut, e.g. a 1000x800
        // source and a 400x800 rect give ratio 0.5, scaleWidth 400 and x 300, so columns 300..700
        // are drawn.
        if (backGroundWidth < backGroundHeight)
        {
            double backgroundRatio = (double) backGroundWidth / (double) backGroundHeight;
            scaleWidth = (int) (sourceImageHeight * backgroundRatio);
            scaleHeight = sourceImageHeight;
            x = (sourceImageWidth-scaleWidth)/2;
        }
        else
        {
            // Landscape or square target: the ratio is inverted to height over width and the full
            // source width is kept while the top and bottom are cut.
            double backgroundRatio = (double) backGroundHeight / (double) backGroundWidth;
            scaleWidth = sourceImageWidth;
            scaleHeight  = (int) (sourceImageWidth * backgroundRatio);
            // For a 1000x800 source and an 800x400 rect the ratio is 0.5, scaleHeight is 500 and y
            // is 150, so rows 150..650 are drawn; x stays 0.
            y = (sourceImageHeight-scaleHeight)/2;
        }
        // As in scaleResource, the canvas spans zero to rect.right by zero to rect.bottom.
        Bitmap overlappedImage = Bitmap.createBitmap(backGroundWidth, backGroundHeight, Bitmap.Config.ARGB_8888);
        Paint wallpaperPaint = new Paint();
        Canvas canvas = new Canvas(overlappedImage);
        Path clipper = new Path();
        clipper.addRect(rect, Path.Direction.CW);

        // Clip the X,Y margins
        canvas.clipPath(clipper);
        // The window is x and y offset and scaleWidth by scaleHeight in size, and it is stretched
        // to fill rect.
        canvas.drawBitmap(bitmap_image,new Rect(x,y,scaleWidth+x,scaleHeight+y),rect,wallpaperPaint);

        Matrix mat = new Matrix();
        mat.postScale(1, 1);
        // With the identity matrix this returns a bitmap of the same width and height as the one
        // drawn above.
        Bitmap scaledImageBMP = Bitmap.createBitmap(overlappedImage,0,0, backGroundWidth, backGroundHeight, mat, true);
        return new BitmapDrawable(scaledImageBMP);
    }

    /**
     * Inverse of getCategoryInt for the codes 0 to 41; any other value, CATEGORY_NONE included,
     * returns an empty label instead of throwing.
     */
    public static String getCategoryDesc(int category)
    {
        if (category == CATEGORY_ACCESSORIES)
            return "Accessories";
        if (category == CATEGORY_ALTERATIONS)
            return "Alterations";
        if (category == CATEGORY_BNBPARTIES)
            return "Bachelor/Bachelorette";
        if (category == CATEGORY_GOWNS)
            return "Bridal Gowns";
        if (category == CATEGORY_ROBES_GIFTS)
            return "Robes and Gifts";
        if (category == CATEGORY_BRIDESMAIDS)
            return "Bridesmaid Dresses";
        if (category == CATEGORY_CAKES)
            return "Cakes";
        if (category == CATEGORY_CALLIGRAPHY)
            return "Calligraphy";
        if (category == CATEGORY_CATERERS)
            return "Caterers";
        if (category == CATEGORY_CHILD_WEAR)
            return  "Children's Wear";
        if (category == CATEGORY_DANCE)
            return  "Dance Lessons";
        if (category == CATEGORY_DECOR_RENTALS)
            return  "Decor Rentals";
        if (category == CATEGORY_DESTINATION)
            return  "Destination Wedding";
        if (category == CATEGORY_DJ_EMCEE)
            return  "DJ / EMCEE";
        if (category == CATEGORY_DOVES)
            return  "Dove Release";
        if (category == CATEGORY_ENTERTAINMENT)
            return  "Entertainment";
        if (category == CATEGORY_SECURITY)
            return  "Security";
        if (category == CATEGORY_PLANNERS)
            return  "Wedding Planners";
        if (category == CATEGORY_FAVOURS)
            return  "Wedding Favours";
        if (category == CATEGORY_FINANCIAL_PLANNERS)
            return  "Financial Planners";
        if (category == CATEGORY_FITNESS)
            return  "Fitness";
        if (category == CATEGORY_FLORISTS)
            return  "Florists";
        if (category == CATEGORY_FOOD_TRUCKS)
            return  "Food Trucks";
        if (category == CATEGORY_HAIR_MAKEUP)
            return  "Hair and Makeup";
        if (category == CATEGORY_HANDMADE)
            return  "Handmade Designs";
        if (category == CATEGORY_HONEYMOON)
            return  "Honeymoon";
        if (category == CATEGORY_INVITATIONS)
            return  "Invitations";
        if (category == CATEGORY_JEWELLERY)
            return  "Jewellery";
        if (category == CATEGORY_LASHES_SPA)
            return  "Nail and Lash Spa";
        if (category == CATEGORY_LIMOUSINE)
            return  "Limousine";
        if (category == CATEGORY_LIVE_MUSIC)
            return  "Live Music";
        if (category == CATEGORY_MEDI_SPA)
            return  "Medi Spa";
        if (category == CATEGORY_MENS_FASHION)
            return  "Men's Fashion";
        if (category == CATEGORY_OFFICIANTS)
            return  "Officiants";
        if (category == CATEGORY_PHOTO_BOOTHS)
            return  "Photo Booths";
        if (category == CATEGORY_PHOTOGRAPHERS)
            return  "Photographers";
        if (category == CATEGORY_RESTAURANTS)
            return  "Restaurants";
        if (category == CATEGORY_SWEET_TABLES)
            return  "Sweet Tables";
        if (category == CATEGORY_VENUES)
            return  "Venues";
        if (category == CATEGORY_VIDEOGRAPHY)
            return  "Videography";
        if (category == CATEGORY_WEBSITES)
            return  "Websites";
        if (category == CATEGORY_EVENTS_SHOWS)
            return  "Events and Shows";
        return "";
    }
    /**
     * Maps each category code to its icon entry by testing the codes in the same order as the
     * other lookups.
     */
    public static int getCategoryIcon(int category)
    {
        if (category == CATEGORY_ACCESSORIES)
            return R.drawable.c_accessories;
        if (category == CATEGORY_ALTERATIONS)
            return R.drawable.c_alterations;
        if (category == CATEGORY_BNBPARTIES)
            return R.drawable.c_bachelorette;
        if (category == CATEGORY_GOWNS)
            return R.drawable.c_bridalgowns;
        if (category == CATEGORY_ROBES_GIFTS)
            return R.drawable.c_bridalgifts;
        if (category == CATEGORY_BRIDESMAIDS)
            return R.drawable.c_bridesmaiddresses;
        if (category == CATEGORY_CAKES)
            return R.drawable.c_cakes;
        if (category == CATEGORY_CALLIGRAPHY)
            return R.drawable.c_calligraphy;
        if (category == CATEGORY_CATERERS)
            return R.drawable.c_caterers;
        if (category == CATEGORY_CHILD_WEAR)
            return R.drawable.c_childformalwear;
        if (category == CATEGORY_DANCE)
            return R.drawable.c_dance;
        if (category == CATEGORY_DECOR_RENTALS)
            return R.drawable.c_decor;
        if (category == CATEGORY_DESTINATION)
            return R.drawable.c_destinationwedding;
        if (category == CATEGORY_DJ_EMCEE)
            return R.drawable.c_dj;
        if (category == CATEGORY_DOVES)
            return R.drawable.c_dovrelease;
        if (category == CATEGORY_ENTERTAINMENT)
            return R.drawable.c_entertainment;
        if (category == CATEGORY_SECURITY)
            return R.drawable.c_security;
        if (category == CATEGORY_PLANNERS)
            return R.drawable.c_eventplanner;
        if (category == CATEGORY_FAVOURS)
            return R.drawable.c_favours;
        if (category == CATEGORY_FINANCIAL_PLANNERS)
            return R.drawable.c_financialplanners;
        if (category == CATEGORY_FITNESS)
            return R.drawable.c_fitness;
        if (category == CATEGORY_FLORISTS)
            return R.drawable.c_florals;
        if (category == CATEGORY_FOOD_TRUCKS)
            return R.drawable.c_foodtruck;
        if (category == CATEGORY_HAIR_MAKEUP)
            return R.drawable.c_hair_makeup;
        if (category == CATEGORY_HANDMADE)
            return R.drawable.c_handmade;
        if (category == CATEGORY_HONEYMOON)
            return R.drawable.c_travel;
        if (category == CATEGORY_INVITATIONS)
            return R.drawable.c_invitations;
        if (category == CATEGORY_JEWELLERY)
            return R.drawable.c_jewellery;
        if (category == CATEGORY_LASHES_SPA)
            return R.drawable.c_lashes;
        if (category == CATEGORY_LIMOUSINE)
            return R.drawable.c_limo;
        if (category == CATEGORY_LIVE_MUSIC)
            return R.drawable.c_livemusic;
        if (category == CATEGORY_MEDI_SPA)
            return R.drawable.c_medispa;
        if (category == CATEGORY_MENS_FASHION)
            return R.drawable.c_mensfashion;
        if (category == CATEGORY_OFFICIANTS)
            return R.drawable.c_officiant;
        if (category == CATEGORY_PHOTO_BOOTHS)
            return R.drawable.c_photobooth;
        if (category == CATEGORY_PHOTOGRAPHERS)
            return R.drawable.c_photographers;
        if (category == CATEGORY_RESTAURANTS)
            return R.drawable.c_restaurants;
        if (category == CATEGORY_SWEET_TABLES)
            return R.drawable.c_sweettables;
        if (category == CATEGORY_VENUES)
            return R.drawable.c_venues;
        if (category == CATEGORY_VIDEOGRAPHY)
            return R.drawable.c_videography;
        if (category == CATEGORY_WEBSITES)
            return R.drawable.c_websites;
        if (category == CATEGORY_EVENTS_SHOWS)
            return R.drawable.c_weddingshows;
        // Any unmatched value, CATEGORY_NONE included, gets the same icon as
        // CATEGORY_EVENTS_SHOWS, so callers always receive an icon.
        return R.drawable.c_weddingshows;
    }
}
