/*
 * Body for the user-info query. JAXB writes the phone as SERIAL_NUMBER, then GET_MODE, then one
 * PARA per ExtendedField. GET_MODE comes from the nested QueryMode: its toString walks the fields
 * in @Index order, turns each boolean into 1 or 0 and appends the product type as it stands,
 * giving a code string with fixed positions. With no mode set, getMode returns null and JAXB
 * leaves GET_MODE out.
 */
package com.meltano.unicom.ecb.request.user;

import com.meltano.unicom.ecb.BodyParams;
import com.meltano.unicom.ecb.ExtendedField;
import com.meltano.unicom.ecb.annotation.Index;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "UNI_ECB_BODY")
@XmlType(propOrder = { "phone", "mode", "extFields" })
public class QueryUserInfoBody extends BodyParams {

	/** 号码 */
	private String phone;

	/** 查询方式 */
	private QueryMode mode;

	/** 扩展信息 */
	private ArrayList<ExtendedField> extFields = new ArrayList<ExtendedField>();

	@XmlElement(name = "PARA")
	public ArrayList<ExtendedField> getExtFields() {
		return extFields;
	}

	// Appends to the list JAXB marshals, so entries appear as PARA elements in the order they were
	// added.
	public void addExtField(ExtendedField extField) {
		extFields.add(extField);
	}

	@XmlElement(name = "SERIAL_NUMBER")
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	// Exposed as a String so that JAXB marshals the flattened code rather than the QueryMode
	// object.
	@XmlElement(name = "GET_MODE")
	public String getMode() {
		return mode == null ? null : mode.toString();
	}

	public void setMode(QueryMode mode) {
		this.mode = mode;
	}

	/**
	 * 查询方式, 按 @Index 顺序拼成 GET_MODE 字符串
	 */
	public static class QueryMode {

		@Index(1)
		private boolean needNetType = true;
		@Index(2)
		private boolean needUserType = true;
		@Index(3)
		private boolean needBrand = true;
		@Index(4)
		private boolean needPackage = true;
		@Index(5)
		private String productType = "0";
		@Index(6)
		private boolean needBalance = true;
		@Index(7)
		private boolean needUserName = true;
		@Index(8)
		private boolean needSIM = true;
		@Index(9)
		private boolean needIMSI = true;
		@Index(10)
		private boolean needBrithday = true;
		@Index(11)
		private boolean needSex = true;
		@Index(12)
		private boolean needSP = true;

		/**
		 * getDeclaredFields returns no particular order, and it also includes this static array,
		 * hence the sort below.
		 */
		private static Field[] fields = QueryMode.class.getDeclaredFields();

		// 按 @Index 值给非静态字段排序
		static {
			// Sorts once, at class load: instance fields go by ascending @Index, and static fields
			// move to the end, where toString skips them.
			Arrays.sort(QueryMode.fields, new Comparator<Field>() {

				@Override
				public int compare(Field f1, Field f2) {
					boolean static1 = Modifier.isStatic(f1.getModifiers());
					boolean static2 = Modifier.isStatic(f2.getModifiers());
					if (!static1 && !static2) {
						Index index1 = f1.getAnnotation(Index.class);
						Index index2 = f2.getAnnotation(Index.class);
						// Subtracting is safe here because the indexes are small positive numbers.
						// For example, 3 - 5 is negative, so needBrand sorts before productType.
						return index1.value() - index2.value();
					}
					// When exactly one field is static, that one sorts last.
					if (static1 != static2) {
						return static1 ? 1 : -1;
					}
					return 0;
				}
			});
		}

		public boolean isNeedNetType() {
			return needNetType;
		}

		public void setNeedNetType(boolean needNetType) {
			this.needNetType = needNetType;
		}

		public boolean isNeedUserType() {
			return needUserType;
		}

		public void setNeedUserType(boolean needUserType) {
			this.needUserType = needUserType;
		}

		public boolean isNeedBrand() {
			return needBrand;
		}

		public void setNeedBrand(boolean needBrand) {
			this.needBrand = needBrand;
		}

		public boolean isNeedPackage() {
			return needPackage;
		}

		public void setNeedPackage(boolean needPackage) {
			this.needPackage = needPackage;
		}

		public String getProductType() {
			return productType;
		}

		public void setProductType(String productType) {
			this.productType = productType;
		}

		public boolean isNeedBalance() {
			return needBalance;
		}

		public void setNeedBalance(boolean needBalance) {
			this.needBalance = needBalance;
		}

		public boolean isNeedUserName() {
			return needUserName;
		}

		public void setNeedUserName(boolean needUserName) {
			this.needUserName = needUserName;
		}

		public boolean isNeedSIM() {
			return needSIM;
		}

		public void setNeedSIM(boolean needSIM) {
			this.needSIM = needSIM;
		}

		public boolean isNeedIMSI() {
			return needIMSI;
		}

		public void setNeedIMSI(boolean needIMSI) {
			this.needIMSI = needIMSI;
		}

		public boolean isNeedBrithday() {
			return needBrithday;
		}

		public void setNeedBrithday(boolean needBrithday) {
			this.needBrithday = needBrithday;
		}

		public boolean isNeedSex() {
			return needSex;
		}

		public void setNeedSex(boolean needSex) {
			this.needSex = needSex;
		}

		public boolean isNeedSP() {
			return needSP;
		}

		public void setNeedSP(boolean needSP) {
			this.needSP = needSP;
		}

		/**
		 * With the defaults, indexes 1 to 4 give "1111", productType gives "0", and indexes 6 to
		 * 12 give "1111111", so the result is "111101111111".
		 */
		@Override
		public String toString() {
			StringBuffer buff = new StringBuffer();
			for (Field field : fields) {
				if (!Modifier.isStatic(field.getModifiers())) {
					// The fields are private, so access is opened for the read and closed again
					// after each field.
					field.setAccessible(true);
					try {
						Object value = field.get(this);
						// Only productType can be null, because the boolean fields are primitives;
						// a null productType stops the whole conversion with this exception.
						if (value == null) {
							throw new NullPointerException("field [" + field.getName() + "] value is null");
						}
						// field.get boxes primitive booleans to Boolean, which is why the
						// exact-class checks work for both kinds of field.
						if (value.getClass() == String.class) {
							buff.append(value);
						} else if (value.getClass() == Boolean.class) {
							// Each flag takes one character, so the position of every flag in the
							// string equals its @Index order.
							buff.append(((Boolean) value).booleanValue() ? "1" : "0");
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					field.setAccessible(false);
				}
			}
			return buff.toString();
		}
	}
}
