/*
 * Holds the parsed category response as a three-level tag tree: the top object carries a success
 * flag and a list of first-level tags, each first-level tag holds second-level tags, and each
 * second-level tag holds third-level entries with counts, covers and other details. The helper
 * fills it from a JSON string, and the top-category presenter fills it from a bundled asset when
 * the request fails; both pass it to the view as is. All members are plain getters and setters
 * with no checks, and every scalar is boxed, so a value missing from the input stays null.
 */
package com.telrazo.bookshelf.bean;

import java.util.List;

public class ZhuishuCategoryListBean {

    private List<FirstTagsBean> firstTags;
    /**
     * Boxed, so it is null rather than false when the flag was absent from the parsed input, and
     * unboxing it directly would then throw.
     */
    private Boolean ok;

    public List<FirstTagsBean> getFirstTags() {
        return firstTags;
    }

    public void setFirstTags(List<FirstTagsBean> firstTags) {
        this.firstTags = firstTags;
    }

    public Boolean getOk() {
        return ok;
    }

    public void setOk(Boolean ok) {
        this.ok = ok;
    }


    /**
     * First level of the tree; its second-level children hang off secondTags, which stays null if
     * the input had none.
     */
    public static class FirstTagsBean {

        private String firstTagName;
        private String tagChannel;
        private List<SecondTagsBean> secondTags;

        public String getFirstTagName() {
            return firstTagName;
        }

        public void setFirstTagName(String firstTagName) {
            this.firstTagName = firstTagName;
        }

        public String getTagChannel() {
            return tagChannel;
        }

        public void setTagChannel(String tagChannel) {
            this.tagChannel = tagChannel;
        }

        public List<SecondTagsBean> getSecondTags() {
            return secondTags;
        }

        public void setSecondTags(List<SecondTagsBean> secondTags) {
            this.secondTags = secondTags;
        }

        /**
         * Second level of the tree: a name plus the list of third-level entries beneath it.
         */
        public static class SecondTagsBean {

            private String secondTagName;
            private List<ThirdTagsBean> thirdTags;

            public String getSecondTagName() {
                return secondTagName;
            }

            public void setSecondTagName(String secondTagName) {
                this.secondTagName = secondTagName;
            }

            public List<ThirdTagsBean> getThirdTags() {
                return thirdTags;
            }

            public void setThirdTags(List<ThirdTagsBean> thirdTags) {
                this.thirdTags = thirdTags;
            }

            public static class ThirdTagsBean {

                private String alias;
                private String name;
                /**
                 * Both counts are Integer, so callers doing arithmetic on them must handle null.
                 */
                private Integer bookCount;
                private Integer monthlyCount;
                /**
                 * Typed as Object, so it takes whatever shape the input gives, and callers must
                 * check the runtime type before using it.
                 */
                private Object icon;
                private String gender;
                private List<String> bookCovers;

                public String getAlias() {
                    return alias;
                }

                public void setAlias(String alias) {
                    this.alias = alias;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public Integer getBookCount() {
                    return bookCount;
                }

                public void setBookCount(Integer bookCount) {
                    this.bookCount = bookCount;
                }

                public Integer getMonthlyCount() {
                    return monthlyCount;
                }

                public void setMonthlyCount(Integer monthlyCount) {
                    this.monthlyCount = monthlyCount;
                }

                public Object getIcon() {
                    return icon;
                }

                public void setIcon(Object icon) {
                    this.icon = icon;
                }

                public String getGender() {
                    return gender;
                }

                public void setGender(String gender) {
                    this.gender = gender;
                }

                public List<String> getBookCovers() {
                    return bookCovers;
                }

                public void setBookCovers(List<String> bookCovers) {
                    this.bookCovers = bookCovers;
                }
            }
        }
    }
}
