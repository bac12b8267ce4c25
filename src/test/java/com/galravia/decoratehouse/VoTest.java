/*
 * Checks how the value objects parse JSON. For each class, a full object built from a list of
 * field names must parse to non-null. Removing any single key must give null, unless that key is
 * listed as optional. Reflection calls each class's static valueOf(JSONObject), and a
 * JSONException thrown from it counts as a null result. fields builds the JSON, parse makes the
 * call, and check drives the one-key-at-a-time removal.
 */
package com.galravia.decoratehouse;

import com.galravia.decoratehouse.album.DelicacyAlbumRegionPictureVO;
import com.galravia.decoratehouse.album.DelicacyAlbumRegionVO;
import com.galravia.decoratehouse.album.DelicacyAlbumVO;
import com.galravia.decoratehouse.album.ListPageAlbum;
import com.galravia.decoratehouse.album.RecommendAlbum;
import com.galravia.decoratehouse.album.StoreHomeAlbum;
import com.galravia.decoratehouse.settings.MyAlbumMark;
import com.galravia.decoratehouse.settings.MyAlbumMarkTime;
import com.galravia.decoratehouse.settings.MyComment;
import com.galravia.decoratehouse.vo.Advertisement;
import com.galravia.decoratehouse.vo.Album;
import com.galravia.decoratehouse.vo.AlbumPicture;
import com.galravia.decoratehouse.vo.BookingOrder;
import com.galravia.decoratehouse.vo.Comment;
import com.galravia.decoratehouse.vo.Store;
import com.galravia.decoratehouse.vo.StoreDetail;
import com.galravia.decoratehouse.vo.StoreMark;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The VOs' valueOf: every key it reads is required (the VO comes back null), except the optional ones. */
public class VoTest extends AppTest {

    /** {"a":"1","b":"1",...} for the space-separated names ("is..." true), then the extra members. */
    static String fields(String names, String extra) {
        // The builder starts as "{" plus extra, so its length is 1 only while extra is empty and
        // no name has been added yet. That decides whether a comma goes before the next name. For
        // example, fields("a isB", "") gives {"a":"1","isB":true}, and fields("a", "\"x\":[]")
        // gives {"x":[],"a":"1"}.
        StringBuilder json = new StringBuilder("{").append(extra);
        for (String name : names.split(" ")) {
            // Names beginning with "is" get the boolean true; every other name, numeric ones
            // included, gets the string "1".
            json.append(json.length() == 1 ? "" : ",").append('"').append(name).append("\":")
                    .append(name.startsWith("is") ? "true" : "\"1\"");
        }
        return json.append('}').toString();
    }

    static Object parse(Class<?> type, JSONObject json) throws Exception {
        try {
            // The receiver is null because valueOf is static; anything valueOf throws arrives
            // wrapped in InvocationTargetException.
            return type.getMethod("valueOf", JSONObject.class).invoke(null, json);
        } catch (InvocationTargetException e) {
            // Store.valueOf throws where the others return null
            assertTrue(e.getCause() instanceof JSONException);
            // A JSONException from valueOf is reported the same way as a null return, so both
            // count as a rejected object. Any other exception fails the assertion.
            return null;
        }
    }

    static void check(Class<?> type, String json, String... optional) throws Exception {
        // The complete object must parse; the class name is the failure message.
        assertNotNull(type.getSimpleName(), parse(type, new JSONObject(json)));
        Iterator<String> keys = new JSONObject(json).keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each pass re-parses the original text, so exactly one key is missing at a time.
            JSONObject less = new JSONObject(json);
            less.remove(key);
            // The expected outcome is parsed-to-non-null exactly when the removed key is optional.
            // Keys added through extra, such as pictures or regions, are therefore treated as
            // required too.
            assertEquals(type.getSimpleName() + " without " + key, Arrays.asList(optional).contains(key), parse(type, less) != null);
        }
    }

    @Test
    public void valueOfNeedsEveryKeyButTheOptionalOnes() throws Exception {
        check(Advertisement.class, fields("imageUrl categoryId categoryName", ""));
        check(Album.class, fields("albumId albumName coverImageId", ""));
        check(AlbumPicture.class, fields("pictureId pictureThumbnailsUrl pictureUrl", ""));
        check(BookingOrder.class, fields("bookingId storeId storeName logoImageUrl mobile createTime isComment", ""));
        // The pictures array is one of the keys removed and checked, like the named fields.
        check(Comment.class, fields("memberName memberLogo createTime content status reply replyTime storeName storeLogo",
                "\"pictures\":[\"u\"]"));
        // Store is the only class here with optional keys: without roundLogoImageUrl or
        // coverImageUrl it must still parse.
        check(Store.class, fields("storeId storeName rankIndex bookingCount logoImageUrl roundLogoImageUrl coverImageUrl", ""),
                "roundLogoImageUrl", "coverImageUrl");
        check(StoreDetail.class, fields("storeId storeName logoImageUrl joinYear markCount rankIndex bookingCount isMark status", ""));
        check(StoreMark.class, fields("storeId storeName storeLogo createTime", ""));
        check(DelicacyAlbumRegionPictureVO.class, fields("url description", ""));
        // The nested picture carries both keys its own class requires, so the region parses with
        // it present.
        check(DelicacyAlbumRegionVO.class, fields("name description", "\"pictures\":[{\"url\":\"u\",\"description\":\"d\"}]"));
        check(DelicacyAlbumVO.class, fields("id name area coverImageUrl createTime decorationCost decorationMethod decorationStyle "
                + "designerCost markNumber ownerRequirement ownerSituation viewNumber roomType designIdea storeName storeLogo isMark "
                + "storeId storeStatus designer shareUrl", "\"regions\":[]"));
        check(ListPageAlbum.class, fields("delicacyAlbumId coverImageUrl imageCount storeLogoUrl storeName decorationStyle roomType "
                + "decorationMethod decorationCost storeId", ""));
        check(RecommendAlbum.class, fields("delicacyAlbumId coverImageUrl decorationStyle roomType decorationMethod decorationCost "
                + "title storeName storeId", ""));
        check(StoreHomeAlbum.class, fields("delicacyAlbumId coverImageUrl name decorationStyle roomType decorationMethod "
                + "decorationCost imageCount storeId storeName", ""));
        check(MyComment.class, fields("storeLogoImageUrl storeName storeId commentTitleName commentContent commentTime",
                "\"commentPictureList\":[\"u\"]"));
        check(MyAlbumMark.class, fields("delicacyAlbumId title coverImageUrl storeId storeName storeLogoImageUrl", ""));
        check(MyAlbumMarkTime.class, fields("markTime", "\"delicacyAlbumMarkItemVOList\":[]"));
    }
}
