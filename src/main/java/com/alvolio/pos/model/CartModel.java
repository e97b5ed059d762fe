/*
 * Holds one point-of-sale order as a mutable bean. It carries order-level amounts, customer,
 * scheduling and payment details, and a tree of line items with their add-ons and modifiers. Every
 * field is public, so the accessors are optional and any code may write a field directly. No
 * method computes or cross-checks anything, so values such as subtotal, taxammount and
 * finalTotalAmount stay whatever callers last assigned. Discount rules, charge rules and card
 * adjustments hang off the order in their own lists, and every nested type is an inner class
 * rather than a static one.
 */
package com.alvolio.pos.model;

import java.util.ArrayList;

/**
 * Has no declared constructor, so Java supplies a public no-argument one. Numeric fields start at
 * 0, booleans at false, and object fields at null, except the few given an empty-string
 * initializer. There is no equals or hashCode, so two carts are equal only when they are the same
 * object, which matters if carts are placed in sets or used as map keys.
 */
public class CartModel
{
    public int id;
    public String orderfrom;
    /**
     * Six order-level money and rate fields share one declaration and each starts at 0.0. Each
     * changes only through its own setter or a direct write. For example, raising subtotal from
     * 10.0 to 12.0 leaves totalAmount and finalTotalAmount unchanged until a caller recomputes and
     * sets them.
     */
    public double discountPercentage,serviceChagres,totalAmount,orignalAmount,finalTotalAmount,tipAmmount;

    /**
     * Both flags start false. The isSplit field is read and written by two getters and two setters
     * further down.
     */
    public boolean isAsap,isSplit;

    /**
     * Kept as text rather than a boolean, so callers compare the stored string themselves. It is
     * null until setIsSynced runs, and the same holds for the string fields isPOSImportedOrder and
     * orderIsAlreadyPaid.
     */
    public String isSynced;

    public String orderType;
    public int orderTypeld;

    public String estimatedTime;
    public String orderNumber;

    public String createAtTemp;

    public String dueDate;

    public String dueTime;

    public double subtotal;

    public double taxammount;

    public int paymentMethodId;
    public  String paymentMethodName;
    public String specialInstr;

    /**
     * discountAmt and couponAmt are stored alongside discount1Amt and discountPercentage. None of
     * them is applied to subtotal or any total inside this class, so whichever code prices the
     * order has to combine them.
     */
    public double discountAmt,couponAmt;

    public int couponType;

    public double discount1Amt;

    public String discount1Name;

    public boolean restChainPreTax;
    public String couponName;

    public String fName;

    public String lName;

    /**
     * Plain int starting at 0. No method here uses it beyond its getter and setter, so its meaning
     * comes entirely from the callers that set it.
     */
    public int currOrderIndex;

    public  String telephone;
    public String orderSequence;

    /**
     * This getter sits among the fields; its setter, setOrderSequence, appears further down next
     * to the terminal-response accessors.
     */
    public String getOrderSequence() {
        return orderSequence;
    }

    public double tipApplied;

    public double changeAmount;

    public String POSChannelName;

    public String DeliverectOrderNumber;

    public String DasherPickupTime;

    public String isPOSImportedOrder;

    public double restServiceCharge;

    public String orderIsAlreadyPaid;

    /**
     * Starts as an empty string rather than null, so a fresh cart returns "" from
     * getTerminalResponse. Passing null to the setter replaces that default with null.
     */
    public String terminalResponse = "";

    /**
     * Null until setOrderCCAdjustments is called. The getter hands back this same list object, so
     * additions made through it show up in the cart.
     */
    public ArrayList<OrderCCAdjustment> OrderCCAdjustments;

    public boolean isLT,isTO;

    /**
     * Primitive flag, false by default, but it is reached through Boolean-typed accessors further
     * down.
     */
    public boolean IsOfflineOrder=false;

    /**
     * This field and the next three, together with StreamSourceName and DeviceName, start as empty
     * strings, so reading them on a fresh cart gives "" rather than null.
     */
    public String locationName="";

    public String locationTelephone="";

    public String tableName="";

    public String serverName="";

    public String StreamSourceName = "";

    public String getStreamSourceName() {
        return StreamSourceName;
    }

    public void setStreamSourceName(String streamSourceName) {
        StreamSourceName = streamSourceName;
    }

    public String getDasherPickupTime() {
        return DasherPickupTime;
    }

    public void setDasherPickupTime(String dasherPickupTime) {
        DasherPickupTime = dasherPickupTime;
    }

    public String getDeliverectOrderNumber() {
        return DeliverectOrderNumber;
    }

    public void setDeliverectOrderNumber(String deliverectOrderNumber) {
        DeliverectOrderNumber = deliverectOrderNumber;
    }

    public String getPOSChannelName() {
        return POSChannelName;
    }

    public void setPOSChannelName(String POSChannelName) {
        this.POSChannelName = POSChannelName;
    }

    public String getOrderIsAlreadyPaid() {
        return orderIsAlreadyPaid;
    }

    public void setOrderIsAlreadyPaid(String orderIsAlreadyPaid) {
        this.orderIsAlreadyPaid = orderIsAlreadyPaid;
    }

    /**
     * Returns the stored reference, not a copy. Callers that change the returned list are editing
     * the cart's own adjustments, and the result is null until a list has been set.
     */
    public ArrayList<OrderCCAdjustment> getOrderCCAdjustments() {
        return OrderCCAdjustments;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list also change
     * this cart.
     */
    public void setOrderCCAdjustments(ArrayList<OrderCCAdjustment> orderCCAdjustments) {
        OrderCCAdjustments = orderCCAdjustments;
    }

    public double getRestServiceCharge() {
        return restServiceCharge;
    }

    public void setRestServiceCharge(double restServiceCharge) {
        this.restServiceCharge = restServiceCharge;
    }

    public double getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(double changeAmount) {
        this.changeAmount = changeAmount;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public String getIsPOSImportedOrder() {
        return isPOSImportedOrder;
    }

    public void setIsPOSImportedOrder(String isPOSImportedOrder) {
        this.isPOSImportedOrder = isPOSImportedOrder;
    }

    public String getTerminalResponse() {
        return terminalResponse;
    }
    public void setOrderSequence(String orderSequence) {
        this.orderSequence = orderSequence;
    }
    public void setTerminalResponse(String terminalResponse) {
        this.terminalResponse = terminalResponse;
    }

    public String DeviceName = "";

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    /**
     * This primitive getter, getSplit, and both setSplit overloads all read or write the single
     * isSplit field.
     */
    public boolean isSplit() {
        return isSplit;
    }

    /**
     * Java picks this overload for primitive arguments and for the literals true and false,
     * because an exact primitive match is preferred over boxing when resolving setSplit.
     */
    public void setSplit(boolean split) {
        isSplit = split;
    }

    /**
     * Returns the field boxed through autoboxing, so the result is never null and always equals
     * isSplit().
     */
    public Boolean getSplit() {
        return isSplit;
    }

    /**
     * discountDetails, chargeDetails and splitDetails are declared after their accessors. Java
     * allows this because field position inside a class does not affect method bodies.
     */
    public ArrayList<DiscountList> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(ArrayList<DiscountList> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public ArrayList<ChargeList> getChargeDetails() {
        return chargeDetails;
    }

    public void setChargeDetails(ArrayList<ChargeList> chargeDetails) {
        this.chargeDetails = chargeDetails;
    }

    /**
     * Chosen only when the argument is already a Boolean, including a null literal. The value is
     * unboxed on assignment, so null throws NullPointerException.
     */
    public void setSplit(Boolean split) {
        isSplit = split;
    }

    public String getSplitDetails() {
        return splitDetails;
    }

    public void setSplitDetails(String splitDetails) {
        this.splitDetails = splitDetails;
    }

    /**
     * Split information is kept as one string. This class does not parse it or relate it to the
     * isSplit flag, so the two stay consistent only if callers set both.
     */
    public String splitDetails;

    /**
     * Each DiscountList entry carries its own rate, minimum and order-type switches, and no code
     * here selects or applies one. The list is null until set.
     */
    public ArrayList<DiscountList> discountDetails;

    /**
     * Charge rules held as ChargeList entries, parallel to discountDetails. The list is null until
     * set and is shared by reference through its accessors.
     */
    public ArrayList<ChargeList> chargeDetails;

    public int getCurrOrderIndex() {
        return currOrderIndex;
    }

    public void setCurrOrderIndex(int currOrderIndex) {
        this.currOrderIndex = currOrderIndex;
    }

    public String getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(String isSynced) {
        this.isSynced = isSynced;
    }

    public String getOrderfrom() {
        return orderfrom;
    }

    public void setOrderfrom(String orderfrom) {
        this.orderfrom = orderfrom;
    }

    public int getId() {
        return id;
    }
    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getIsOfflineOrder() {
        return IsOfflineOrder;
    }

    /**
     * Unboxes the argument into the primitive field; passing null throws NullPointerException.
     */
    public void setIsOfflineOrder(Boolean isOfflineOrder) {
        IsOfflineOrder = isOfflineOrder;
    }
    public void setId(int id) {
        this.id = id;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getOrignalAmount() {
        return orignalAmount;
    }

    public void setOrignalAmount(double orignalAmount) {
        this.orignalAmount = orignalAmount;
    }




    public double getTipApplied() {
        return tipApplied;
    }

    public void setTipApplied(double tipApplied) {
        this.tipApplied = tipApplied;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public int getOrderTypeld() {
        return orderTypeld;
    }

    public void setOrderTypeld(int orderTypeld) {
        this.orderTypeld = orderTypeld;
    }

    public String getEstimatedTime() {
        return estimatedTime;
    }

    public void setEstimatedTime(String estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getCreateAtTemp() {
        return createAtTemp;
    }

    public void setCreateAtTemp(String createAtTemp) {
        this.createAtTemp = createAtTemp;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getDueTime() {
        return dueTime;
    }

    public void setDueTime(String dueTime) {
        this.dueTime = dueTime;
    }
    public boolean isAsap() {
        return isAsap;
    }

    public void setAsap(boolean asap) {
        isAsap = asap;
    }
    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public double getTaxammount() {
        return taxammount;
    }

    public void setTaxammount(double taxammount) {
        this.taxammount = taxammount;
    }

    public double getServiceChagres() {
        return serviceChagres;
    }

    public void setServiceChagres(double serviceChagres) {
        this.serviceChagres = serviceChagres;
    }

    public double getTipAmmount() {
        return tipAmmount;
    }

    public void setTipAmmount(double tipAmmount) {
        this.tipAmmount = tipAmmount;
    }

    public double getFinalTotalAmount() {
        return finalTotalAmount;
    }

    /**
     * isLT and isTO are independent booleans that both default to false. Nothing here stops both
     * from being true at once.
     */
    public boolean isLT() {
        return isLT;
    }

    public void setLT(boolean LT) {
        isLT = LT;
    }

    public boolean isTO() {
        return isTO;
    }

    public void setTO(boolean TO) {
        isTO = TO;
    }

    public void setFinalTotalAmount(double finalTotalAmount) {
        this.finalTotalAmount = finalTotalAmount;
    }

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(int paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public void setPaymentMethodName(String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }

    public String getSpecialInstr() {
        return specialInstr;
    }

    public void setSpecialInstr(String specialInstr) {
        this.specialInstr = specialInstr;
    }

    public double getDiscountAmt() {
        return discountAmt;
    }

    public void setDiscountAmt(double discountAmt) {
        this.discountAmt = discountAmt;
    }

    public double getCouponAmt() {
        return couponAmt;
    }

    public void setCouponAmt(double couponAmt) {
        this.couponAmt = couponAmt;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public double getDiscount1Amt() {
        return discount1Amt;
    }

    public void setDiscount1Amt(double discount1Amt) {
        this.discount1Amt = discount1Amt;
    }

    public String getDiscount1Name() {
        return discount1Name;
    }

    public void setDiscount1Name(String discount1Name) {
        this.discount1Name = discount1Name;
    }

    public boolean isRestChainPreTax() {
        return restChainPreTax;
    }

    public void setRestChainPreTax(boolean restChainPreTax) {
        this.restChainPreTax = restChainPreTax;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getlName() {
        return lName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }


    /**
     * Root of the line-item tree: each ItemListCart holds its add-on groups and modifiers. It is
     * null on a fresh cart, so callers must set a list before iterating it.
     */
    public ArrayList<ItemListCart> itemList;

    public ArrayList<ItemListCart> getItemList() {
        return itemList;
    }

    /**
     * Stores the given list without copying, so the caller and the cart share one list of items.
     */
    public void setItemList(ArrayList<ItemListCart> itemList) {
        this.itemList = itemList;
    }

    /**
     * One line of the order. As an inner class it keeps a hidden reference to the CartModel that
     * created it, so instances are built as cart.new ItemListCart(). Moving an item into another
     * cart's itemList does not change that reference.
     */
    public class ItemListCart {
        /**
         * catld, id and portionId are plain ints with no range checks. Because 0 is both the
         * default and a storable value, 0 alone cannot show whether an id was ever set.
         */
        public int catld;
        public int id;
        public String name;
        public int itemIndex;
        public int portionId;

        /**
         * A printed flag kept per line item rather than per order, so each item carries its own
         * state; it is false until setBitPrinted(true) is called.
         */
        public boolean isBitPrinted;

        public String getPortionName() {
            return portionName;
        }

        public void setPortionName(String portionName) {
            this.portionName = portionName;
        }

        /**
         * Declared after its accessors and null until setPortionName runs. Nothing ties it to
         * portionId, so the two change together only if callers set both.
         */
        public String portionName;

        public boolean isBitPrinted() {
            return isBitPrinted;
        }

        public void setBitPrinted(boolean bitPrinted) {
            isBitPrinted = bitPrinted;
        }

        /**
         * Item-level instructions, kept separate from the order-level specialInstr on CartModel.
         */
        public String specialInstrItem;
        public String getSpecialInstrItem() {
            return specialInstrItem;
        }

        public  void setSpecialInstrItem(String specialInstrItem){
            this.specialInstrItem=specialInstrItem;
        }

        public int getItemIndex() {
            return itemIndex;
        }

        public void setItemIndex(int itemIndex) {
            this.itemIndex = itemIndex;
        }

        public int getCatld() {
            return catld;
        }

        public void setCatld(int catld) {
            this.catld = catld;
        }

        public int getPortionId() {
            return portionId;
        }

        public void setPortionId(int portionId) {
            this.portionId = portionId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        /**
         * Stored as given. No method here multiplies it by qty or adds option or modifier prices.
         * With price 4.5 and qty 2, the object simply keeps 4.5 and 2, and any line total comes
         * from caller code.
         */
        public double price;

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }

        /**
         * Quantity with no lower-bound check, so zero or negative values are accepted as given.
         */
        public int qty;

        public boolean isAddOnAvailable;

        public boolean isAddOnAvailable() {
            return isAddOnAvailable;
        }

        public void setAddOnAvailable(boolean addOnAvailable) {
            isAddOnAvailable = addOnAvailable;
        }

        /**
         * isAddOnAvailable and isReqdAvailable are stored flags, not derived from cartAddonList.
         * They keep whatever was set even when that list is empty or null.
         */
        public boolean isReqdAvailable;

        public boolean isReqdAvailable() {
            return isReqdAvailable;
        }

        public void setReqdAvailable(boolean reqdAvailable) {
            isReqdAvailable = reqdAvailable;
        }

        public boolean isTaxFree;

        public boolean isTaxFree() {
            return isTaxFree;
        }

        public void setTaxFree(boolean taxFree) {
            isTaxFree = taxFree;
        }

        /**
         * noOfReqd and noOfGreaterThan0Min are stored counts. Neither is recomputed from
         * cartAddonList or from the min values of its groups, so after that list is edited they
         * stay as last set.
         */
        public int noOfReqd;

        public int getNoOfReqd() {
            return noOfReqd;
        }

        public void setNoOfReqd(int noOfReqd) {
            this.noOfReqd = noOfReqd;
        }

        public int noOfGreaterThan0Min;

        public int getNoOfGreaterThan0Min() {
            return noOfGreaterThan0Min;
        }

        public void setNoOfGreaterThan0Min(int noOfGreaterThan0Min) {
            this.noOfGreaterThan0Min = noOfGreaterThan0Min;
        }

        public ArrayList<AddOnListCart> getCartAddonList() {
            return cartAddonList;
        }

        public void setCartAddonList(ArrayList<AddOnListCart> cartAddonList) {
            this.cartAddonList = cartAddonList;
        }

        /**
         * Add-on groups chosen for this item. Each AddOnListCart holds options, and each option
         * can nest further groups through nestedAdons, so walking the whole tree needs recursion
         * or an explicit stack.
         */
        public ArrayList<AddOnListCart> cartAddonList;

        public ArrayList<POSModCatModel> getModCatList() {
            return modCatList;
        }

        public void setModCatList(ArrayList<POSModCatModel> modCatList) {
            this.modCatList = modCatList;
        }

        /**
         * Modifiers grouped by category; each POSModCatModel owns its own posModList.
         */
        public ArrayList<POSModCatModel> modCatList;

        /**
         * A second, flat modifier list on the same item. Nothing links it to the lists inside
         * modCatList, so what each one contains depends entirely on how callers fill them.
         */
        public ArrayList<POSModListCart> POSModList;

        public ArrayList<POSModListCart> getPOSModList() {
            return POSModList;
        }

        public void setPOSModList(ArrayList<POSModListCart> POSModList) {
            this.POSModList = POSModList;
        }
    }

    /**
     * One add-on group on an item. min and max default to 0 and are not checked against each other
     * or against the size of cartAddonOptionList. Any enforcement of them happens outside this
     * class.
     */
    public class AddOnListCart {
        public int itemld;

        public int getItemld() {
            return itemld;
        }

        public void setItemld(int itemld) {
            this.itemld = itemld;
        }

        public String getReqd() {
            return Reqd;
        }

        public void setReqd(String reqd) {
            Reqd = reqd;
        }

        /**
         * Kept as a string and declared after its accessors. The class stores its text as supplied
         * and does not interpret it.
         */
        public String Reqd;

        public int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String name;

        public int min;

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int max;
        public int itemAddOnId;

        public int getItemAddOnId() {
            return itemAddOnId;
        }

        public void setItemAddOnId(int itemAddOnId) {
            this.itemAddOnId = itemAddOnId;
        }

        /**
         * Returns the live option list, not a copy; it is null until set.
         */
        public ArrayList<AddOnOptionsCart> getCartAddonOptionList() {
            return cartAddonOptionList;
        }

        public void setCartAddonOptionList(ArrayList<AddOnOptionsCart> cartAddonOptionList) {
            this.cartAddonOptionList = cartAddonOptionList;
        }

        public ArrayList<AddOnOptionsCart> cartAddonOptionList;
    }

    /**
     * One selectable option within an add-on group, and the point where the tree recurses:
     * nestedAdons holds further AddOnListCart groups under this option.
     */
    public class AddOnOptionsCart {


        /**
         * factor1 and factor2 are boxed Doubles that default to null rather than 0.0. Unboxing
         * either into a double without a null check throws NullPointerException.
         */
        public Double factor1;

        public int id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String name;

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double price;

        public int getItemld() {
            return itemld;
        }

        public void setItemld(int itemld) {
            this.itemld = itemld;
        }

        public int itemld;

        public int getAddOnld() {
            return addOnld;
        }

        public void setAddOnld(int addOnld) {
            this.addOnld = addOnld;
        }

        public int addOnld;

        public String getLabel() {
            return Label;
        }

        public void setLabel(String label) {
            Label = label;
        }

        /**
         * Label, Label1 and Label2 are three independent strings. None falls back to another, or
         * to name, when it is null.
         */
        public String Label;

        public String getLabel1() {
            return Label1;
        }

        public void setLabel1(String label1) {
            Label1 = label1;
        }

        public String Label1;

        public String getLabel2() {
            return Label2;
        }

        public void setLabel2(String label2) {
            Label2 = label2;
        }

        public String Label2;

        public Double factor2;

        /**
         * Dflt has no accessors and is a String, so callers read and write the field directly and
         * interpret its text themselves.
         */
        public String Dflt;

        /**
         * modifier1Id and modifier2Id are boxed Integers, null until assigned. As with the factor
         * fields, unboxing one while it is null throws NullPointerException.
         */
        public Integer modifier1Id;

        public Integer modifier2Id;

        /**
         * No getter or setter exists for this field, so the recursive branch is reached only
         * through direct field access. A null or empty list ends the branch.
         */
        public ArrayList<AddOnListCart> nestedAdons;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * A single POS modifier line. Price and UnitPrice are separate stored values and neither is
     * derived from the other. For example, setting UnitPrice to 0.75 leaves Price at whatever it
     * held before.
     */
    public class POSModListCart {

        public String ModifierName;

        public String getModifierName() {
            return ModifierName;
        }

        public void setModifierName(String modifierName) {
            ModifierName = modifierName;
        }

        public String getRecId() {
            return recId;
        }

        public void setRecId(String recId) {
            this.recId = recId;
        }

        /**
         * recId is a String, unlike the numeric ids elsewhere in this file, so comparing two of
         * them needs equals rather than ==.
         */
        public String recId;

        public double getPrice() {
            return Price;
        }

        public void setPrice(double price) {
            Price = price;
        }

        public double Price;

        public double getUnitPrice() {
            return UnitPrice;
        }

        public void setUnitPrice(double unitPrice) {
            UnitPrice = unitPrice;
        }

        public double UnitPrice;

        public int getCatId() {
            return catId;
        }

        public void setCatId(int catId) {
            this.catId = catId;
        }

        /**
         * Holds a plain int. The class keeps no object reference from a modifier to any
         * POSModCatModel, so any pairing by catId is done by callers.
         */
        public int catId;

    }

    /**
     * Groups modifiers under one catId and catName. Its posModList is stored by reference and is
     * null until set.
     */
    public class POSModCatModel {
        public int getCatId() {
            return catId;
        }

        public void setCatId(int catId) {
            this.catId = catId;
        }

        public int catId;

        public String getCatName() {
            return catName;
        }

        public void setCatName(String catName) {
            this.catName = catName;
        }

        public String catName;

        public ArrayList<POSModListCart> getPosModList() {
            return posModList;
        }

        public void setPosModList(ArrayList<POSModListCart> posModList) {
            this.posModList = posModList;
        }

        public ArrayList<POSModListCart> posModList;
    }

    /**
     * Describes a discount rule as data: a rate, a minimum order amount, validity dates and one
     * switch per order type. No method here checks the dates, the minimum, isActive or the
     * switches, so an inactive or expired entry is returned like any other.
     */
    public class DiscountList {
            public int discountId;
            public String discountName;
            public String discountType;
            /**
             * discountRate is stored without a unit. The class does not use discountType to decide
             * how the rate applies, and it never computes anything from either field.
             */
            public double discountRate;
            public double minOrderAmount;
            /**
             * effectiveDate and expireDate are plain strings, so comparing them as dates needs
             * parsing in the caller. Plain string order matches date order only for fixed-width
             * formats that put the year first.
             */
            public String effectiveDate;
            public String expireDate;
            public boolean forDineIn;
            public boolean forToGo;
            public boolean forPickup;
            public boolean forCurbside;
            public boolean forDelivery;
            /**
             * isForAutoApply has no counterpart in ChargeList, which otherwise repeats these
             * fields. Its accessors are named isForAutoApply and setForAutoApply.
             */
            public boolean isForAutoApply;
            public boolean isApplytoCash;
            public boolean isApplytoCC;
            public boolean isActive;
            public String createdOn;
            public String createdBy;
            public String updatedOn;
            public String updatedBy;

        public int getDiscountId() {
            return discountId;
        }

        public void setDiscountId(int discountId) {
            this.discountId = discountId;
        }

        public String getDiscountName() {
            return discountName;
        }

        public void setDiscountName(String discountName) {
            this.discountName = discountName;
        }

        public String getDiscountType() {
            return discountType;
        }

        public void setDiscountType(String discountType) {
            this.discountType = discountType;
        }

        public double getDiscountRate() {
            return discountRate;
        }

        public void setDiscountRate(double discountRate) {
            this.discountRate = discountRate;
        }

        public double getMinOrderAmount() {
            return minOrderAmount;
        }

        public void setMinOrderAmount(double minOrderAmount) {
            this.minOrderAmount = minOrderAmount;
        }

        public String getEffectiveDate() {
            return effectiveDate;
        }

        public void setEffectiveDate(String effectiveDate) {
            this.effectiveDate = effectiveDate;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public void setExpireDate(String expireDate) {
            this.expireDate = expireDate;
        }

        public boolean isForDineIn() {
            return forDineIn;
        }

        public void setForDineIn(boolean forDineIn) {
            this.forDineIn = forDineIn;
        }

        public boolean isForToGo() {
            return forToGo;
        }

        public void setForToGo(boolean forToGo) {
            this.forToGo = forToGo;
        }

        public boolean isForPickup() {
            return forPickup;
        }

        public void setForPickup(boolean forPickup) {
            this.forPickup = forPickup;
        }

        public boolean isForCurbside() {
            return forCurbside;
        }

        public void setForCurbside(boolean forCurbside) {
            this.forCurbside = forCurbside;
        }

        public boolean isForDelivery() {
            return forDelivery;
        }

        public void setForDelivery(boolean forDelivery) {
            this.forDelivery = forDelivery;
        }

        public boolean isApplytoCash() {
            return isApplytoCash;
        }

        public void setApplytoCash(boolean applytoCash) {
            this.isApplytoCash = applytoCash;
        }

        public boolean isApplytoCC() {
            return isApplytoCC;
        }

        public void setApplytoCC(boolean applytoCC) {
            this.isApplytoCC = applytoCC;
        }

        public boolean isForAutoApply() {
            return isForAutoApply;
        }

        public void setForAutoApply(boolean forAutoApply) {
            this.isForAutoApply = forAutoApply;
        }

        public boolean isActive() {
            return isActive;
        }

        public void setActive(boolean active) {
            isActive = active;
        }

        public String getCreatedOn() {
            return createdOn;
        }

        public void setCreatedOn(String createdOn) {
            this.createdOn = createdOn;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public void setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
        }

        public String getUpdatedOn() {
            return updatedOn;
        }

        public void setUpdatedOn(String updatedOn) {
            this.updatedOn = updatedOn;
        }

        public String getUpdatedBy() {
            return updatedBy;
        }

        public void setUpdatedBy(String updatedBy) {
            this.updatedBy = updatedBy;
        }
    }


    /**
     * Same shape as DiscountList, with charge-named fields and no auto-apply flag. The two classes
     * share no supertype, so code that handles both must treat them separately.
     */
    public class ChargeList {
        public int chargeId;
        public String chargeName;
        public String chargeType;
        public double chargeRate;
        public double minOrderAmount;
        public String effectiveDate;
        public String expireDate;
        public boolean forDineIn;
        public boolean forToGo;
        public boolean forPickup;
        public boolean forCurbside;
        public boolean forDelivery;
        public boolean isApplytoCash;
        public boolean isApplytoCC;
        /**
         * Like the other switches here, isActive is only stored. A charge whose flag is false is
         * still kept and returned by the enclosing cart's chargeDetails list.
         */
        public boolean isActive;
        public String createdOn;
        public String createdBy;
        public String updatedOn;
        public String updatedBy;

        public int getChargeId() {
            return chargeId;
        }

        public void setChargeId(int chargeId) {
            this.chargeId = chargeId;
        }

        public String getChargeName() {
            return chargeName;
        }

        public void setChargeName(String chargeName) {
            this.chargeName = chargeName;
        }

        public String getChargeType() {
            return chargeType;
        }

        public void setChargeType(String chargeType) {
            this.chargeType = chargeType;
        }

        public double getChargeRate() {
            return chargeRate;
        }

        public void setChargeRate(double chargeRate) {
            this.chargeRate = chargeRate;
        }

        public double getMinOrderAmount() {
            return minOrderAmount;
        }

        public void setMinOrderAmount(double minOrderAmount) {
            this.minOrderAmount = minOrderAmount;
        }

        public String getEffectiveDate() {
            return effectiveDate;
        }

        public void setEffectiveDate(String effectiveDate) {
            this.effectiveDate = effectiveDate;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public void setExpireDate(String expireDate) {
            this.expireDate = expireDate;
        }

        public boolean isForDineIn() {
            return forDineIn;
        }

        public void setForDineIn(boolean forDineIn) {
            this.forDineIn = forDineIn;
        }

        public boolean isForToGo() {
            return forToGo;
        }

        public void setForToGo(boolean forToGo) {
            this.forToGo = forToGo;
        }

        public boolean isForPickup() {
            return forPickup;
        }

        public void setForPickup(boolean forPickup) {
            this.forPickup = forPickup;
        }

        public boolean isForCurbside() {
            return forCurbside;
        }

        public void setForCurbside(boolean forCurbside) {
            this.forCurbside = forCurbside;
        }

        public boolean isForDelivery() {
            return forDelivery;
        }

        public void setForDelivery(boolean forDelivery) {
            this.forDelivery = forDelivery;
        }

        public boolean isApplytoCash() {
            return isApplytoCash;
        }

        public void setApplytoCash(boolean applytoCash) {
            isApplytoCash = applytoCash;
        }

        public boolean isApplytoCC() {
            return isApplytoCC;
        }

        public void setApplytoCC(boolean applytoCC) {
            isApplytoCC = applytoCC;
        }

        public boolean isActive() {
            return isActive;
        }

        public void setActive(boolean active) {
            isActive = active;
        }

        public String getCreatedOn() {
            return createdOn;
        }

        public void setCreatedOn(String createdOn) {
            this.createdOn = createdOn;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public void setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
        }

        public String getUpdatedOn() {
            return updatedOn;
        }

        public void setUpdatedOn(String updatedOn) {
            this.updatedOn = updatedOn;
        }

        public String getUpdatedBy() {
            return updatedBy;
        }

        public void setUpdatedBy(String updatedBy) {
            this.updatedBy = updatedBy;
        }
    }

    /**
     * One card adjustment record tied to an order by OrderId. The fields start with capital
     * letters, and the explicit accessors below give them conventional getter and setter names.
     */
    public class OrderCCAdjustment {
        /**
         * RecId is stored as a double, unlike the int OrderId. Whole numbers stay exact in a
         * double only up to 2^53, which is 9,007,199,254,740,992.
         */
        public double RecId;

        public int OrderId;

        /**
         * AdjustType is a bare int code whose values are not defined in this class.
         */
        public int AdjustType;

        public String Reason;

        public String Description;

        /**
         * Stored as given. The class does not apply it to the order's totals or check its sign.
         */
        public double AmountToAdjust;

        /**
         * CreatedOn is a plain string, so any ordering of adjustments by time needs parsing in the
         * caller.
         */
        public String CreatedOn;

        public double getRecId() {
            return RecId;
        }

        public void setRecId(double recId) {
            RecId = recId;
        }

        public int getOrderId() {
            return OrderId;
        }

        public void setOrderId(int orderId) {
            OrderId = orderId;
        }

        public int getAdjustType() {
            return AdjustType;
        }

        public void setAdjustType(int adjustType) {
            AdjustType = adjustType;
        }

        public String getReason() {
            return Reason;
        }

        public void setReason(String reason) {
            Reason = reason;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public double getAmountToAdjust() {
            return AmountToAdjust;
        }

        public void setAmountToAdjust(double amountToAdjust) {
            AmountToAdjust = amountToAdjust;
        }

        public String getCreatedOn() {
            return CreatedOn;
        }

        public void setCreatedOn(String createdOn) {
            CreatedOn = createdOn;
        }
    }
}
