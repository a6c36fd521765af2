/*
 * Models the media plans of one point: a string code, a message and a list of plans, each with
 * task, order and display ids, requirement and material text, and a list of images. Image url and
 * path are settable, so UploadHelper can record a local photo path and later the url returned
 * after uploading it; a plan's whole image list can also be replaced through setImage.
 */
package tv.belrovo.neo.advertisingassistant.bean;

import java.util.List;

/**
 * 点位的媒体方案
 */
public class TaskPointPlan {

    private String code;
    private String msg;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String task_id;
        private String order_id;
        private String order_name;
        private String type_name;
        private String display_id;
        private String require;
        private String material;
        private String material_type;
        private List<ImageBean> image;

        public String getTask_id() {
            return task_id;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_name() {
            return order_name;
        }

        public String getType_name() {
            return type_name;
        }

        public String getDisplay_id() {
            return display_id;
        }

        public String getRequire() {
            return require;
        }

        public String getMaterial() {
            return material;
        }

        public String getMaterial_type() {
            return material_type;
        }

        public List<ImageBean> getImage() {
            return image;
        }

        public void setImage(List<ImageBean> image) {
            this.image = image;
        }

        /**
         * One photo slot: id is sent back as image_id on submit, and an empty url with a non-empty
         * path marks a photo still waiting for upload.
         */
        public static class ImageBean {
            private String id;
            private String url;
            private String path;

            public String getId() {
                return id;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }
        }
    }
}
