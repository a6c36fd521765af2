/*
 * Groups the shapes that UploadHelper persists and sends. LocalSaveData is the whole JSON file: a
 * list of LocalSaveItem, one per point, keyed by task_display_id and holding the captured address
 * and that point's plans. Images and Image form the submit payload, built from each plan's task_id
 * and its image ids and urls, then serialized to JSON.
 */
package tv.belrovo.neo.advertisingassistant.bean;

import java.util.List;

/**
 * 本地保存与上传的图片数据
 */
public class UploadImageData {

    /**
     * 本地保存的 JSON 文件内容
     */
    public static class LocalSaveData {
        private List<LocalSaveItem> items;

        public List<LocalSaveItem> getItems() {
            return items;
        }

        public void setItems(List<LocalSaveItem> items) {
            this.items = items;
        }
    }

    /**
     * 一个点位保存的方案
     */
    public static class LocalSaveItem {
        /**
         * Key used by saveLocalJsonData to replace an earlier item for the same point.
         */
        private String task_display_id;
        private String address;
        private List<TaskPointPlan.DataBean> data;

        public String getTask_display_id() {
            return task_display_id;
        }

        public void setTask_display_id(String task_display_id) {
            this.task_display_id = task_display_id;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public List<TaskPointPlan.DataBean> getData() {
            return data;
        }

        public void setData(List<TaskPointPlan.DataBean> data) {
            this.data = data;
        }
    }

    /**
     * 提交时一个方案的图片
     */
    public static class Images {
        private String task_id;
        private List<Image> image;

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public List<Image> getImage() {
            return image;
        }

        public void setImage(List<Image> image) {
            this.image = image;
        }
    }

    /**
     * Only setters exist; UploadHelper fills both fields and the object is read back solely
     * through JSON serialization.
     */
    public static class Image {
        private String image_id;
        private String url;

        public void setImage_id(String image_id) {
            this.image_id = image_id;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
